/*
 * Push action with localized text that asks the controller to clear the pivot. It is enabled only
 * while a model exists and that model has a pivot.
 */
package com.valtano.transform.editor.flattener.actions;

import com.valtano.transform.editor.flattener.Messages;
import com.valtano.transform.editor.flattener.REMController;

import org.eclipse.jface.action.Action;

public class ClearPivotAction extends REMAction {

	public ClearPivotAction(REMController controller) {
		super(controller,
				Messages.getMessage("editor.rem.action.clearPivot"),
				Action.AS_PUSH_BUTTON);
		setEnabled(getEnabledState(controller));
	}

	@Override
	protected boolean getEnabledState() {
		return getEnabledState(getController());
	}

	private boolean getEnabledState(REMController controller) {
		// hasModel is tested first, so getModel is only consulted when a model is present.
		if (controller.hasModel() && controller.getModel().hasPivot())
			return true;
		else
			return false;
	}

	@Override
	public void run() {
		getController().clearPivot();
	}

}
