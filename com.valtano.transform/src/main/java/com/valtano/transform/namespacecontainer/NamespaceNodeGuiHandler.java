/*
 * Builds the popup menu for a namespace type node. If the node has capability 2 and the tree is
 * writable, it adds an action to the group.open group that creates a new namespace node under the
 * current tree's root.
 */
package com.valtano.transform.namespacecontainer;

import com.valtano.base.BaseTypeNode;
import com.valtano.gui.BaseTypeNodeGuiHandler;

import org.eclipse.jface.action.Action;
import org.eclipse.osgi.util.NLS;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NamespaceNodeGuiHandler extends BaseTypeNodeGuiHandler
{

    private static final Logger _log = LoggerFactory.getLogger(NamespaceNodeGuiHandler.class);

    public NamespaceNodeGuiHandler(BaseTypeNode typeNode)
    {
        super(typeNode);
    }

    @Override
    protected void initPopupTop()
    {
        // Add new namespace
        if (_typeNode.hasCapability(2) && canWrite())
        {
            // Type 222 is looked up once, when the popup is built. The final local is captured by
            // the action, and its name also fills the placeholder in the menu label through
            // NLS.bind.
            final BaseTypeNode nsType = _typeNode.findType(222);
            _popup.appendToGroup("group.open",
                new Action(NLS.bind(GuiMessages.NamespaceNodeGuiHandler_NewSpace, nsType.getName()))
                {
                    @Override
                    public void run()
                    {
                        // The current tree is read when the action runs, not when the menu is
                        // built, so the new child goes under the root of whichever tree is current
                        // at that moment.
                        nsType.createChildNode(
                            getCurrentTree(),
                            getCurrentTree().getRootNode(),
                            null,
                            1);
                    }
                });
        }
    }
}
