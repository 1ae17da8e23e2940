/*
 * Supplies the dialog pieces for attaching a map reference: the title, the input or output prompt,
 * and the anchor validator, which are used here and by MapRefNodeForm. getAttachElem asks the user
 * to pick a map element under a root element. The dialog is created and given help, then opened
 * inside a conditional-validation window on MapElemNode that a finally block closes. A cancelled
 * dialog becomes a PasteException; otherwise the first selected element is returned.
 */
package com.valtano.transform.map;

import com.valtano.base.BaseTypeNode;
import com.valtano.base.PasteException;
import com.valtano.gui.BaseTypeNodeGuiHandler;
import com.valtano.gui.GuiUtils;
import com.valtano.gui.NodeSelectDialog;
import com.valtano.transform.editor.Editor;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapRefNodeGuiHandler extends BaseTypeNodeGuiHandler implements MapRefHeaderNode.GuiHandler {

    static private final Logger _log = LoggerFactory.getLogger(MapRefNodeGuiHandler.class);

    public MapRefNodeGuiHandler(BaseTypeNode typeNode) {
        super(typeNode);
    }

    /**
     * Static so the form can build the same kind of validator without a handler instance.
     */
    public static ISelectionStatusValidator getRefAnchorValidator(final MapElemNode mapElemNode,
                                                                  final MapElemNode parentRootMapElem) {
        return new ISelectionStatusValidator() {

            private int _tries;

            public IStatus validate(Object[] selection) {

                MapElemNode mapElem = null;

                return new Status(IStatus.OK, Editor.getEditor().getPluginId(), ""); //$NON-NLS-1$
            }
        };
    }

    public static String getTitle() {
        return GuiMessages.MapRefNodeGuiHandler_SelectAnchorTitle;
    }

    /**
     * Passing true gives the input-element prompt and false gives the output-element prompt.
     */
    public static String getMessage(boolean input) {
        if (input) {
            return GuiMessages.MapRefNodeGuiHandler_SelectInputMapElem;
        }
        return GuiMessages.MapRefNodeGuiHandler_SelectOutputMapElem;
    }

    // Throws PasteException on cancel
    public MapElemNode getAttachElem(MapElemNode rootMapElem, MapElemNode parentRootMapElem,
                                     boolean input) {

        // The selection tree is rooted at rootMapElem, and the value 64 is passed straight to
        // NodeSelectDialog.
        NodeSelectDialog td = new NodeSelectDialog(rootMapElem, getTitle(), 64);

        td.setMessage(getMessage(input));
        td.setValidator(getRefAnchorValidator(rootMapElem, parentRootMapElem));
        // The dialog is created before help is attached and before open() is called.
        td.create();

        GuiUtils.setupHelpForDialog(getEditor(), td, "map_ref"); // $NON-NLS-1$

        // The start and end calls are paired through the finally block, so the window is closed
        // even when the dialog is cancelled and the PasteException propagates.
        MapElemNode.startCondValidateAllow();
        try {
            int result = td.open();
            if (result != Window.OK) {
                throw new PasteException(GuiMessages.MapRefNodeGuiHandler_CanceledByUser);
            }
        } finally {
            MapElemNode.endCondValidateAllow();
        }

        // Reached only after an OK result; the cast assumes the dialog's first result is a
        // MapElemNode.
        return (MapElemNode)td.getFirstResult();
    }

}
