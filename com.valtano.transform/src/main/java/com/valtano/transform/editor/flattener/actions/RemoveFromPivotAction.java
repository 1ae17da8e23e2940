/*
 * Push action that removes the selected node from the pivot. It is enabled only when the
 * controller reports a single selected node and that node is inside the pivot.
 */
package com.valtano.transform.editor.flattener.actions;

import com.valtano.transform.editor.flattener.Messages;
import com.valtano.transform.editor.flattener.REMController;

import org.eclipse.jface.action.Action;

public class RemoveFromPivotAction extends REMAction {

	public RemoveFromPivotAction(REMController controller) {
		super(controller,
				Messages.getMessage("editor.rem.action.removeFromPivot"),
				Action.AS_PUSH_BUTTON);
		setEnabled(getEnabledState(controller));
	}

	@Override
	protected boolean getEnabledState() {
		return getEnabledState(getController());
	}

	private boolean getEnabledState(REMController controller) {
		if (controller.hasSingleSelectedNode()
				&& controller.getSingleSelectedNode().isInPivot())
			return true;
		else
			return false;
	}

	@Override
	public void run() {
		// Reads the selected node at run time, so it acts on whatever node is selected when the
		// action fires.
		getController().removeFromPivot(getController().getSingleSelectedNode());
	}

}
