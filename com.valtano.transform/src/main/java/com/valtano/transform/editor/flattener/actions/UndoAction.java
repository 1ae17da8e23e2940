/*
 * Icon-only push button that asks the controller to undo, enabled only while the controller can
 * undo.
 */
package com.valtano.transform.editor.flattener.actions;

import com.valtano.transform.TransformPlugin;
import com.valtano.transform.editor.flattener.Messages;
import com.valtano.transform.editor.flattener.REMController;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

public class UndoAction extends REMAction {
	private final static String LABEL = Messages.getMessage("editor.rem.action.undo");

	public UndoAction(REMController controller) {
		super(controller, "", Action.AS_PUSH_BUTTON);
		// Sets the initial state; getEnabledState repeats the canUndo test for later queries.
		setEnabled(getController().canUndo());
		setToolTipText(LABEL);
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return TransformPlugin
				.getImageDescriptor("com.valtano.transform.images.undo");
	}

	@Override
	public void run() {
		getController().undo();
	}

	@Override
	protected boolean getEnabledState() {
		return getController().canUndo();
	}

	@Override
	protected String getToolTipLabel() {
		// With an undo pending, the tooltip fills the controller's undo label into the detail
		// message; otherwise the plain label is used.
		if (getController().canUndo())
			return Messages.getMessage("editor.rem.action.undoDetail",
					getController().getUndoLabel());
		return LABEL;
	}
}
