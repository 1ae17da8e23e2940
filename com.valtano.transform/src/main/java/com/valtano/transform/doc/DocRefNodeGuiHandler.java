/*
 * Adds a go-to-document action to the popup menu that the base type-node handler builds, for
 * DocRefNode items. The action selects the referenced document file in the navigator.
 */
package com.valtano.transform.doc;

import com.valtano.base.BaseTypeNode;
import com.valtano.gui.BaseTypeNodeGuiHandler;

import org.eclipse.jface.action.Action;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocRefNodeGuiHandler extends BaseTypeNodeGuiHandler
{
    private static final Logger      _log                 = LoggerFactory.getLogger(DocRefNodeGuiHandler.class);

    public DocRefNodeGuiHandler(
                                BaseTypeNode docNode)
    {
        super(docNode);
    }

    protected void initPopupGoto()
    {
        super.initPopupGoto();

        // The current node is cast to DocRefNode without a check, so any other node type throws
        // ClassCastException here.
        final DocRefNode docNode = (DocRefNode) getCurrentNode();

        // The entry is added only when a node exists and has a document path, so nodes with no
        // linked document get no extra menu item.
        if ((docNode != null) && (docNode.getDocFullPath() != null)) {
            _popup.appendToGroup("group.openWith",
                                 new Action(GuiMessages.DocRefNodeGuiHandler_GoToDoc)
                                 {
                                     public void run()
                                     {
                                         // Runs at click time, so getDocFile is read when the
                                         // action is chosen, not when the menu is built.
                                         getEditor()
                                             .selectInNavigator(docNode.getDocFile(),
                                                                getCurrentPart());
                                     }
                                 });
        }
    }
}
