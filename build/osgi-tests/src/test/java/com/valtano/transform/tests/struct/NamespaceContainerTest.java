/*
 * Creates a namespace container in a fresh project and builds the popup that
 * NamespaceNodeGuiHandler offers for its namespace list, with a dynamic GuiTree proxy standing in
 * for the editor's list. Running the last action item must add one namespace under the container's
 * root. The test undoes and redoes that through the editor's operation history, names the
 * namespace, saves, and forgets the cached container. It then reloads the container from its file
 * to check that the prefix is found by URI and that the editor recorded no errors.
 */
package com.valtano.transform.tests.struct;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.valtano.base.ResourceHelper;
import com.valtano.base.AppRuntimeImpl;
import com.valtano.base.TreeAction;
import com.valtano.gui.GuiTree;
import com.valtano.transform.namespacecontainer.NamespaceContainerNode;
import com.valtano.transform.namespacecontainer.NamespaceNode;
import com.valtano.transform.namespacecontainer.NamespaceNodeGuiHandler;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.runtime.RuntimeFactoryInternal;

/** "New Namespace" on the empty list of a new container adds an undoable namespace that is saved. */
public class NamespaceContainerTest {

    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("nsTest");

    @AfterEach
    void tearDown() throws Exception {
        project.delete(true, null);
    }

    @Test
    void newNamespaceFromTheEmptyListIsUndoableAndSaved() throws Exception {
        project.create(null);
        project.open(null);
        ResourceHelper.addProjectNature(project, AppRuntimeImpl.NATURE_ID);
        StructModelTest.Editor editor = new StructModelTest.Editor();
        RuntimeEngineInternal rt = RuntimeFactoryInternal.createRuntime(editor, 0);
        // Type 220 yields the container; its namespace root starts empty.
        TreeAction create = rt.getType(220).createMainNodeAction(new Path("/nsTest/Namespaces"), null, "ns1", "New");
        create.doAction();
        NamespaceContainerNode container = (NamespaceContainerNode)create.getNewNode();
        NamespaceNode root = container.getNamespaceRoot();
        // the editor's list of namespaces: its root, nothing selected
        GuiTree tree = (GuiTree)Proxy.newProxyInstance(GuiTree.class.getClassLoader(), new Class[] { GuiTree.class },
            (p, m, a) -> m.getName().equals("getRootNode") ? root : m.getReturnType() == boolean.class ? false : null);
        // The proxy above answers getRootNode with the namespace root, any boolean method with
        // false and every other method with null.
        MenuManager mm = new MenuManager();
        // The type 222 handler fills mm for the list the proxy describes.
        new NamespaceNodeGuiHandler(rt.getType(222)).initPopup(mm, tree, true);
        ActionContributionItem newItem = null;
        // Separators and other kinds of contribution are skipped; if several actions are offered,
        // the last one is the one run.
        for (IContributionItem i : mm.getItems())
            if (i instanceof ActionContributionItem)
                newItem = (ActionContributionItem)i;
        assertNotNull(newItem, "New Namespace offered on the empty list");
        newItem.getAction().run();
        assertEquals(1, root.getChildCount());
        // Undo and redo use the history and context the stub editor hands out, so they act on the
        // add just made; after the redo the namespace is fetched at index 0.
        editor.getOperationHistory().undo(editor.getCurrentUndoContext(), null, null);
        assertEquals(0, root.getChildCount());
        editor.getOperationHistory().redo(editor.getCurrentUndoContext(), null, null);
        NamespaceNode ns = (NamespaceNode)root.getChildAt(0);
        ns.setName("ex");
        ns.setNamespaceUri("http://example.com/ns");
        container.doSave(0);

        // Forgetting the container here takes a second argument of 1; the lookup that follows must
        // give a new instance read from the file.
        rt.forgetMainNode(container, 1);
        NamespaceContainerNode again = (NamespaceContainerNode)rt.findMainNode(container.getResource());
        assertNotSame(container, again);
        assertEquals("ex", again.findNamespaceByUri("http://example.com/ns").getPrefix());
        // No warning or error may have been recorded over the whole sequence.
        assertTrue(editor.errors.isEmpty(), editor.errors.toString());
    }
}
