/*
 * Push action that opens a SetMaxOccursDialog for the selected nodes, prefilled with their shared
 * limit. On OK it passes the chosen limit and descendants flag to the controller. It is enabled
 * while any node is selected.
 */
package com.valtano.transform.editor.flattener.actions;

import com.valtano.transform.editor.flattener.Messages;
import com.valtano.transform.editor.flattener.REMController;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.avro.flattener.model.REMNode;

public class SetMaxOccursAction extends REMAction {

	public SetMaxOccursAction(REMController controller) {
		super(controller, Messages.getMessage("editor.rem.action.setLimit"), Action.AS_PUSH_BUTTON);
		setEnabled(getEnabledState(controller));
	}

	@Override
	protected boolean getEnabledState() {
		return getEnabledState(getController());
	}

	private boolean getEnabledState(REMController controller) {
		return controller.hasSelectedNodes();
	}

	private int getMaxOccurs(REMNode node) {
		int limit = node.getMaxOccurs();
		// A negative limit is shown as the default 5, so an unlimited node and a node limited to 5
		// count as the same value.
		if (limit < 0)
			limit = 5; // default value
		return limit;
	}

	/**
	 * Returns the common limit of all nodes, or -1 if they differ: limits 3 and 3 give 3, 3 and 7
	 * give -1, and an empty list also gives -1.
	 */
	private int getInitialMaxOccurs(List<REMNode> nodes) {
		// If the limits are all the same then display that,
		// otherwise use -1
		int maxOccurs = -1;
		for (REMNode node : nodes) {
			int nodeMaxOccurs = getMaxOccurs(node);
			if (maxOccurs < 0) {
				// first one
				maxOccurs = nodeMaxOccurs;
			} else if (maxOccurs != nodeMaxOccurs) {
				// mix - stop
				maxOccurs = -1;
				break;
			}
		}
		return maxOccurs;
	}

	private boolean hasChanged(int initialLimit, int newLimit) {
		if (initialLimit >= 0)
		{
			if (initialLimit != newLimit)
				return true;
		}
		else
		{
			// originally unlimited
			if (newLimit != 5)
				return true;
		}
		return false;
	}
	@Override
	public void run() {
		// Display.getCurrent returns null off the UI thread, so run must be called on that thread.
		SetMaxOccursDialog dialog = new SetMaxOccursDialog(Display
				.getCurrent().getActiveShell(), Messages.getMessage("editor.rem.action.dialog.setLimit"));
		// The selection is captured before the dialog opens, and the result is applied to exactly
		// those nodes.
		List<REMNode> selectedNodes = getController().getSelectedNodes();
		int initialMaxOccurs = getInitialMaxOccurs(selectedNodes);

		// If there are multiple selections put in the standard default.
		// Otherwise put in the current value.
		if (initialMaxOccurs >= 0)
			dialog.setMaxOccurs(initialMaxOccurs);

		if (dialog.open() == Window.OK) {
			int maxOccurs = dialog.getMaxOccurs();
			boolean descendants = dialog.isDescendants();
			getController().setMaxOccurs(selectedNodes, maxOccurs, descendants);
		}
	}

}
