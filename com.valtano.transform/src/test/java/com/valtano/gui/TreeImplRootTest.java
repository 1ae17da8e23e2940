/*
 * Builds a TreeImpl on a structure that has no root element yet, then creates the first element
 * through the element type's createChildNode with the structure as parent. The returned TreeAction
 * makes the new element both the structure's root element and the tree's root. Its undo empties
 * the tree again, and its redo brings back the same node. The test runs only with a display.
 */
package com.valtano.gui;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.valtano.base.AppRuntimeImpl;
import com.valtano.base.BaseNode;
import com.valtano.base.TreeAction;
import com.valtano.transform.struct.StructNodeImpl;
import com.valtano.transform.struct.StructTypes;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;

/** The element tree of an empty structure takes the root element made by hand, and drops it on undo. */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class TreeImplRootTest
{
    @Test
    void rootElementMadeInEmptyStructureBecomesTheTreeRoot() throws Exception
    {
        AppRuntimeImpl runtime = new AppRuntimeImpl(null, null);
        StructTypes.addTypes(runtime, runtime.getNodeTypeManager());
        StructNodeImpl struct = (StructNodeImpl)runtime.getType(150).createNode();
        Shell shell = new Shell(Display.getDefault());
        try {
            TreeImpl tree = new TreeImpl(shell, null, "elements", null, 0);
            tree.setMainNode(struct);
            tree.setRootNode(null);
            tree.setTreePopupType(runtime.getType(167));

            // Even after the document-references header is requested, the tree still has no root
            // node.
            struct.getHeader(StructNodeImpl.DOCREFS_HEADER);
            assertNull(tree.getRootNode());
            // The returned action holds the new node and performs its own undo and redo; the null
            // arguments passed to those calls are enough here.
            TreeAction create = runtime.getType(167).createChildNode(tree, struct, -1, "order", 0, true);
            BaseNode root = create.getNewNode();
            assertSame(root, tree.getRootNode());
            assertSame(root, struct.getRootElem());

            create.undo(null, null);
            assertNull(tree.getRootNode());
            create.redo(null, null);
            assertSame(root, tree.getRootNode());
        }
        finally {
            shell.dispose();
        }
    }
}
