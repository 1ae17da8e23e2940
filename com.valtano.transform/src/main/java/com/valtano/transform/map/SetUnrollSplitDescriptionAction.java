/*
 * Shows a text dialog prefilled with the selected map element's description, titled by whether the
 * element is a split or an unroll, and stores the edited text back on the node when the user
 * confirms.
 */
package com.valtano.transform.map;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * The action for allowing the user to update the Split/Unroll description
 */
public class SetUnrollSplitDescriptionAction extends MapElemNodeAction {

    public SetUnrollSplitDescriptionAction() {
        super(GuiMessages.MapElemNodeGuiHandler_SetSplitUnrollDescription);
    }

    @Override
    public void run() {

        MapElemNode node = getMapElemNode();
        String dialogTitle = node.isSplit() ?
                           GuiMessages.SetUnrollSplitDescriptionAction_splitDialogTitle
                           : GuiMessages.SetUnrollSplitDescriptionAction_unrollDialogTitle;
        String dialogMessage = NLS.bind(GuiMessages.SetUnrollSplitDescriptionAction_dialogMessage,
                                        node.getFullIdentifyingPath());
        // A null description opens as empty text, so confirming without typing stores the empty
        // text rather than null.
        String initialValue = node.getDescription() != null ? node.getDescription() : "";//$NON-NLS-1$
        // The null validator lets any text through, and the overridden style gives the input field
        // a border.
        InputDialog dialog = new InputDialog(Display.getDefault().getActiveShell(),
                                             dialogTitle,
                                             dialogMessage, initialValue, null) {
            @Override
            protected int getInputTextStyle() {
                return SWT.BORDER;
            }
        };

        // A result of 0 is Window.OK, so only a confirmed dialog sets the description and marks
        // the node modified; cancelling leaves the node untouched.
        if (dialog.open() == 0) {
            node.setDescription(dialog.getValue());
            node.modified(0);
        }

    }

}
