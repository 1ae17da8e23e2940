/*
 * Icon-only push button that asks the controller to select the pivot. It is enabled only when the
 * model has a reference pivot that is not the current pivot.
 */
package com.valtano.transform.editor.flattener.actions;

import com.valtano.transform.TransformPlugin;
import com.valtano.transform.editor.flattener.Messages;
import com.valtano.transform.editor.flattener.REMController;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

public class SelectPivotAction extends REMAction {
	private final static String LABEL = Messages.getMessage("editor.rem.action.selectPivot");

	public SelectPivotAction(REMController controller) {
		super(controller, "", Action.AS_PUSH_BUTTON);
		setEnabled(getEnabledState(controller));
		setToolTipText(LABEL);
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return TransformPlugin
				.getImageDescriptor("com.valtano.transform.images.pivot.select");
	}

	@Override
	protected boolean getEnabledState() {
		return getEnabledState(getController());
	}

	private boolean getEnabledState(REMController controller) {
		// The pivots are compared by identity, not equals, so an equal but distinct node object
		// still enables the action; hasModel guards the getModel calls.
		if (controller.hasModel() && controller.getModel().hasReferencePivot()
				&& controller.getModel().getReferencePivot() != controller.getModel().getPivot())
			return true;
		else
			return false;
	}

	@Override
	public void run() {
		getController().selectPivot();
	}

	@Override
	protected String getToolTipLabel() {
		return LABEL;
	}

}
