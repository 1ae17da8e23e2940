/*
 * Icon-only push button that asks the controller to redo, enabled only while the controller can
 * redo.
 */
package com.valtano.transform.editor.flattener.actions;

import com.valtano.transform.TransformPlugin;
import com.valtano.transform.editor.flattener.Messages;
import com.valtano.transform.editor.flattener.REMController;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

public class RedoAction extends REMAction {
	private final static String LABEL = Messages
			.getMessage("editor.rem.action.redo");

	public RedoAction(REMController controller) {
		super(controller, "", Action.AS_PUSH_BUTTON);
		setEnabled(getController().canRedo());
		setToolTipText(LABEL);
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return TransformPlugin
				.getImageDescriptor("com.valtano.transform.images.redo");
	}

	@Override
	public void run() {
		getController().redo();
	}

	@Override
	protected boolean getEnabledState() {
		return getController().canRedo();
	}

	@Override
	protected String getToolTipLabel() {
		// When a redo is pending, the tooltip fills the controller's redo label into the detail
		// message; otherwise it falls back to the plain label.
		if (getController().canRedo())
			return Messages.getMessage("editor.rem.action.redoDetail",
					getController().getRedoLabel());
		return LABEL;
	}
}
