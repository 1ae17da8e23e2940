/*
 * Icon-only push button that clears everything through the controller, with the localized label as
 * its tooltip. It is enabled while the controller has a model.
 */
package com.valtano.transform.editor.flattener.actions;

import com.valtano.transform.TransformPlugin;
import com.valtano.transform.editor.flattener.Messages;
import com.valtano.transform.editor.flattener.REMController;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

public class ClearAllAction extends REMAction {
	private final static String LABEL = Messages
			.getMessage("editor.rem.action.clearAll");

	public ClearAllAction(REMController controller) {
		super(controller, "", Action.AS_PUSH_BUTTON);
		// Sets the initial state; later queries go through the no-argument getEnabledState, which
		// applies the same test.
		setEnabled(getEnabledState(controller));
		setToolTipText(LABEL);
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return TransformPlugin
				.getImageDescriptor("com.valtano.transform.images.clearAll");
	}

	@Override
	protected boolean getEnabledState() {
		return getEnabledState(getController());
	}

	private boolean getEnabledState(REMController controller) {
		return controller.hasModel();
	}

	@Override
	public void run() {
		getController().clearAll();
	}

	@Override
	protected String getToolTipLabel() {
		return LABEL;
	}

}
