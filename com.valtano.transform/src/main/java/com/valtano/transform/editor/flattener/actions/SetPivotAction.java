/*
 * Push action that makes the selected node the pivot through the controller's setInPivot.
 */
package com.valtano.transform.editor.flattener.actions;

import com.valtano.transform.editor.flattener.Messages;
import com.valtano.transform.editor.flattener.REMController;

import org.eclipse.jface.action.Action;

public class SetPivotAction extends REMAction {

	public SetPivotAction(REMController controller) {
		super(controller,
				Messages.getMessage("editor.rem.action.setPivot"),
				Action.AS_PUSH_BUTTON);
		setEnabled(getEnabledState(controller));
	}

	@Override
	protected boolean getEnabledState() {
		return getEnabledState(getController());
	}

	private boolean getEnabledState(REMController controller) {
		// Enabled only for a single selected repeatable node that is not already the pivot,
		// compared by identity.
		if (controller.hasSingleSelectedNode()
				&& controller.getSingleSelectedNode().isRepeatableElement()
				&& controller.getSingleSelectedNode() != controller.getModel().getPivot())
			return true;
		else
			return false;
	}

	@Override
	public void run() {
		// run relies on the enablement test and does not recheck the selection.
		getController().setInPivot(getController().getSingleSelectedNode());
	}

}
