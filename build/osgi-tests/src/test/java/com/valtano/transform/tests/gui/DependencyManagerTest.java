/*
 * Sets up a runtime with a windowless editor and one registered node type, numbered 150 and named
 * Structure, backed by Doc and kept in Structures folders. The test creates and saves one such
 * node. It checks that the dependency manager refuses to open it until the project carries the
 * runtime's nature. It then checks what closing does: closing with false keeps the loaded node,
 * while closing with true makes the next lookup load a new instance.
 */
package com.valtano.transform.tests.gui;

import static org.junit.jupiter.api.Assertions.*;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.valtano.base.AppRuntimeImpl;
import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseMainNodeImpl;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.ResourceHelper;
import com.valtano.base.TreeAction;
import com.valtano.gui.AppEditorImpl;
import com.valtano.gui.DependencyManager;

/** The editor's dependency manager: which nodes may be opened, and what a discarded edit leaves. */
public class DependencyManagerTest {

    /**
     * Empty subclass that gives the registered type a concrete class to instantiate.
     */
    public static class Doc extends BaseMainNodeImpl {
    }

    /** An editor with no window, for tests of the model. */
    public static class Editor extends AppEditorImpl {
        /**
         * Each override is a no-op or returns null or false, so model code calling back into the
         * editor finds no preferences, nothing open, nothing dirty and no undo context.
         */
        public IPreferenceStore getPreferenceStore() { return null; }
        public BaseMainNode getCurrentMainNode() { return null; }
        public boolean isEditorOpenedAndDirty(IFile file) { return false; }
        public void showNode(BaseNode node, int options) { }
        public void showNode(IResource resource, int options) { }
        public void setCurrentMainNode(BaseMainNode node, int showOptions) { }
        public void finishCreateNode(BaseNode node) { }
        public void setDirty(BaseNode node, boolean isDirty) { }
        public void updateCurrentEditorModificationStamp(BaseMainNode node) { }
        public IUndoContext getCurrentUndoContext() { return null; }
    }

    IProject project;
    Editor editor;
    AppRuntimeImpl runtime;

    @BeforeEach
    void setUp() throws Exception {
        project = ResourcesPlugin.getWorkspace().getRoot().getProject("depTest");
        if (!project.exists())
            project.create(null);
        project.open(null);
        editor = new Editor();
        // The runtime is built with the editor and then handed back to it, so each refers to the
        // other.
        runtime = new AppRuntimeImpl(editor, com.valtano.transform.TransformCapSet.getInstance().getCap());
        editor.setRuntime(runtime);
        BaseTypeNode doc = new BaseTypeNode(runtime, 150, "Structure", Doc.class);
        doc.setRepositoryType("Structures");
        runtime.getNodeTypeManager().addType(doc);
    }

    @AfterEach
    void tearDown() throws Exception {
        // The editor is disposed before the project is removed.
        editor.dispose();
        project.delete(true, null);
    }

    @Test
    void refusesForeignProjectsAndDropsDiscardedEdits() throws Exception {
        TreeAction create = runtime.getType(150).createMainNodeAction(new Path("/depTest/Structures"), null, "Orders", "New");
        create.doAction();
        Doc doc = (Doc)create.getNewNode();
        doc.doSave(0);
        DependencyManager dm = new DependencyManager(editor);
        dm.setProjectNature(AppRuntimeImpl.NATURE_ID);
        // The project does not yet carry the nature that was set on the manager, so opening the
        // node throws a CoreException.
        assertThrows(CoreException.class, () -> dm.editorOpened(doc));

        ResourceHelper.addProjectNature(project, AppRuntimeImpl.NATURE_ID);
        dm.editorOpened(doc);
        // Closing with false leaves the loaded node in place, so findMainNode returns the very
        // same instance.
        dm.editorClosed(doc, false);
        assertSame(doc, runtime.findMainNode(doc.getResource()));
        // Closing with true discards the loaded node, so the next lookup reads the saved file into
        // a new, non-null instance.
        dm.editorClosed(doc, true);
        BaseMainNode again = runtime.findMainNode(doc.getResource());
        assertNotNull(again);
        assertNotSame(doc, again);
    }
}
