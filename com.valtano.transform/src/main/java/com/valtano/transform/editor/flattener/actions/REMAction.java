/*
 * Base for the editor's actions. It keeps the REMController the subclasses act on, and isEnabled
 * recomputes the state from getEnabledState on every query instead of returning the flag stored by
 * setEnabled.
 */
package com.valtano.transform.editor.flattener.actions;

import com.valtano.transform.editor.flattener.REMController;
import com.valtano.transform.editor.action.UpdatableAction;

public abstract class REMAction extends UpdatableAction {
	private REMController controller;

	protected REMAction(REMController controller, String text, int style) {
		super(text, style);
		this.controller = controller;
	}

	protected REMController getController() {
		return controller;
	}

	public boolean isEnabled() {
		return getEnabledState();
	}

}
