/*
 * Icon-only push button that asks the controller to expand everything, with the localized label as
 * its tooltip.
 */
package com.valtano.transform.editor.flattener.actions;

import com.valtano.transform.TransformPlugin;
import com.valtano.transform.editor.flattener.Messages;
import com.valtano.transform.editor.flattener.REMController;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

public class ExpandAllAction extends REMAction {
	private final static String LABEL = Messages
			.getMessage("editor.rem.action.expandAll");

	public ExpandAllAction(REMController controller) {
		super(controller, "", Action.AS_PUSH_BUTTON);
		// This sets the stored flag only; REMAction.isEnabled answers from getEnabledState, which
		// this class inherits rather than overrides.
		setEnabled(true); // always true
		setToolTipText(LABEL);
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return TransformPlugin
				.getImageDescriptor("com.valtano.transform.images.expandAll");
	}

	@Override
	public void run() {
		getController().expandAll();
	}

	@Override
	protected String getToolTipLabel() {
		return LABEL;
	}

}
