/*
 * Push action that sets one max-occurs limit across the whole model. It opens SetMaxOccursDialog
 * at the dialog's default value, without the descendants checkbox, and on OK passes the limit to
 * the controller. It is enabled while a model exists.
 */
package com.valtano.transform.editor.flattener.actions;

import com.valtano.transform.TransformPlugin;
import com.valtano.transform.editor.flattener.Messages;
import com.valtano.transform.editor.flattener.REMController;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class SetMaxOccursForAllAction extends REMAction {
	private final static String TOOLTIP = Messages.getMessage("editor.rem.action.setLimitForAll.tooltip");

	public SetMaxOccursForAllAction(REMController controller) {
		super(controller, Messages.getMessage("editor.rem.action.setLimitForAll"), Action.AS_PUSH_BUTTON);
		setEnabled(getEnabledState(controller));
		setToolTipText(TOOLTIP);
	}

	public String getToolTipText() {
		// Always returns the fixed tooltip constant, so later setToolTipText calls do not change
		// what this getter reports.
		return TOOLTIP;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return TransformPlugin
				.getImageDescriptor("com.valtano.transform.images.setMaxOccursAll");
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
		SetMaxOccursDialog dialog = new SetMaxOccursDialog(Display
				.getCurrent().getActiveShell(), Messages.getMessage("editor.rem.action.dialog.setLimitForAll"));
		// The descendants flag is not read afterwards; hiding the checkbox keeps the dialog from
		// offering a choice that setMaxOccursForAll does not take.
		dialog.setDescendants(false); // always for all
		dialog.setShowDescendants(false);

		if (dialog.open() == Window.OK) {
			int limit = dialog.getMaxOccurs();
			getController().setMaxOccursForAll(limit);
		}
	}

}
