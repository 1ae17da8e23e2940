/*
 * Exercises the base node model end to end in a real workspace. Each test gets a baseTest project
 * with the runtime's nature and an AppRuntimeImpl wired to a recording Editor. It also gets two
 * node types: 150 for main nodes stored under Structures and 167 for child items. Undo and Redo
 * run through the Editor's own operation history and context, so every dirtiness or file check
 * follows from what those operations did. The Editor fails the test on any warning or error it is
 * asked to show. tearDown deletes the project with any written files.
 */
package com.valtano.transform.tests.base;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.operations.DefaultOperationHistory;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.valtano.base.AppEditor;
import com.valtano.base.AppEditorHelper;
import com.valtano.base.AppRuntime;
import com.valtano.base.AppRuntimeImpl;
import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseMainNodeImpl;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseNodeImpl;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.PasteException;
import com.valtano.base.ResourceHelper;
import com.valtano.base.TreeAction;
import com.valtano.base.TreeActionComposite;
import com.valtano.transform.editor.NewMainWizard;

/** A main node made in a workspace project, edited undoably, saved, forgotten and read back. */
class MainNodeLifecycleTest {

    /** A main node with one bean property. */
    public static class Doc extends BaseMainNodeImpl {
        /**
         * Bean property "size". The property actions change it, and the save-and-reload round trip
         * must keep it.
         */
        private int _size;
        public int getSize() { return _size; }
        public void setSize(int size) { _size = size; }
    }

    /** A child node with one bean property. */
    public static class Item extends BaseNodeImpl {
        /**
         * Holds text with XML special characters in the round trip, so the saved file must escape
         * it and the reload must restore it exactly.
         */
        private String _value;
        public String getValue() { return _value; }
        public void setValue(String value) { _value = value; }
    }

    /** The application side: an operation history and the dirty notifications it got. */
    static class Editor implements AppEditor {
        /**
         * A private history, so Undo and Redo see only the operations of this test.
         */
        final IOperationHistory history = new DefaultOperationHistory();
        /**
         * getCurrentUndoContext hands this context to the actions, which is why history.undo and
         * history.redo are called with it.
         */
        final IUndoContext context = new ObjectUndoContext(this);
        /**
         * Every setDirty flag in call order. The test checks only the last three.
         */
        final List<Boolean> dirtyCalls = new ArrayList<>();
        AppRuntime runtime;
        public AppRuntime getRuntime() { return runtime; }
        public void setRuntime(AppRuntime runtime) { this.runtime = runtime; }
        /**
         * Every capability is granted, so no action is refused for lack of one.
         */
        public boolean hasCapability(int category, int bit) { return true; }
        public void suppressGuiUpdateBegin(int what) { }
        public void suppressGuiUpdateEnd(int what) { }
        /**
         * Neither dirty marking nor undo recording is suppressed, so each action marks its node
         * and lands in the history.
         */
        public boolean isSuppressMarkingDirty() { return false; }
        public boolean isIgnoreUndoRedo() { return false; }
        public IOperationHistory getOperationHistory() { return history; }
        public IUndoContext getCurrentUndoContext() { return context; }
        public void setDirty(BaseNode node, boolean isDirty) { dirtyCalls.add(isDirty); }
        /** The nodes whose own saves the editor was told of (so no "changed on disk" question). */
        final List<BaseMainNode> ownSaves = new ArrayList<>();
        public void updateCurrentEditorModificationStamp(BaseMainNode node) { ownSaves.add(node); }
        public void showNode(BaseNode node, int options) { }
        public void showNode(IResource resource, int options) { }
        /** The nodes the editor was told were made, and those it opened. */
        final List<BaseNode> created = new ArrayList<>(), opened = new ArrayList<>();
        public void setCurrentMainNode(BaseMainNode node, int showOptions) { opened.add(node); }
        public void finishCreateNode(BaseNode node) { created.add(node); }
        /**
         * Any warning or error the runtime reports ends the test with that message.
         */
        public void showWarning(String message) { fail(message); }
        public void showError(String message, Throwable ex) { fail(message); }
        public IProgressMonitor getModalProgressMonitor() { return null; }
        public void setFormClassForClass(Class nodeClass, Class formClass) { }
        public Class getFormClassForClass(Class nodeClass) { return null; }
    }

    IProject project;
    Editor editor;
    AppRuntimeImpl runtime;

    @BeforeEach
    void setUp() throws Exception {
        project = ResourcesPlugin.getWorkspace().getRoot().getProject("baseTest");
        if (!project.exists())
            project.create(null);
        project.open(null);
        ResourceHelper.addProjectNature(project, AppRuntimeImpl.NATURE_ID);
        editor = new Editor();
        runtime = new AppRuntimeImpl(editor, null);
        // The Editor's runtime is set by hand after the runtime is built, because each one needs
        // the other.
        editor.runtime = runtime;
        // Only type 150 is bound to a repository folder. Type 167 is used here for child nodes
        // only.
        BaseTypeNode doc = new BaseTypeNode(runtime, 150, "Structure", Doc.class);
        doc.setRepositoryType("Structures");
        runtime.getNodeTypeManager().addType(doc);
        runtime.getNodeTypeManager().addType(new BaseTypeNode(runtime, 167, "Element", Item.class));
    }

    @AfterEach
    void tearDown() throws Exception {
        project.delete(true, null);
    }

    @Test
    void createEditUndoRedoSaveAndFindAgain() throws Exception {
        BaseTypeNode type = runtime.getType(150);
        // Building the action does not create the node. doAction makes it, at
        // Structures/sub/Orders.xml.
        TreeAction create = type.createMainNodeAction(new Path("/baseTest/Structures/sub"), null, "Orders", "New");
        create.doAction();
        Doc doc = (Doc)create.getNewNode();
        assertSame(doc, runtime.findMainNode(project.getFile("Structures/sub/Orders.xml")));
        // A taken name is rejected while the action is being built, before any doAction.
        assertThrows(PasteException.class,
                     () -> type.createMainNodeAction(new Path("/baseTest/Structures/sub"), null, "Orders", "New"));
        doc.doSave(0);
        assertTrue(doc.getResource().exists());
        assertFalse(doc.isDirty());
        // Undo of the creation deletes the file, Redo writes it again
        editor.history.undo(editor.context, null, null);
        assertFalse(doc.getResource().exists());
        editor.history.redo(editor.context, null, null);
        assertTrue(doc.getResource().exists());
        // The rewritten file matches the saved state, so Redo leaves the node clean.
        assertFalse(doc.isDirty());

        // one undoable edit: a new child and a property change
        TreeActionComposite edit = new TreeActionComposite("Edit", editor);
        // The new child "a" and the size change go into one composite, so a single Undo or Redo
        // covers both.
        edit.add(runtime.getType(167).createChildNode(null, doc, -1, "a", 0, false));
        // Old value 0 and new value 5. Undo restores 0.
        edit.add(TreeAction.propertyAction("Size", doc, "size", 0, 5));
        edit.doAction();
        assertEquals(5, doc.getSize());
        assertEquals(1, doc.getChildCount());
        assertTrue(doc.isDirty());

        editor.history.undo(editor.context, null, null);
        assertEquals(0, doc.getSize());
        assertEquals(0, doc.getChildCount());
        // Undo returns the node to its saved state, so it is clean again.
        assertFalse(doc.isDirty());

        editor.history.redo(editor.context, null, null);
        assertEquals(5, doc.getSize());
        assertEquals("a", doc.getChildAt(0).getName());
        assertTrue(doc.isDirty());
        // The last three flags are true from the edit, false from the Undo back to the saved state
        // and true from the Redo.
        assertEquals(List.of(true, false, true), editor.dirtyCalls.subList(editor.dirtyCalls.size() - 3, editor.dirtyCalls.size()));

        ((Item)doc.getChildAt(0)).setValue("x < y & \"z\"");
        // The list is cleared so that it records this save alone. The save must report itself to
        // the editor as its own write.
        editor.ownSaves.clear();
        doc.doSave(0);
        assertFalse(doc.isDirty());
        assertEquals(List.of(doc), editor.ownSaves);

        // forget and read back from the file
        IFile file = doc.getResource();
        // A static count of file loads. Exactly one more load proves that forgetMainNode dropped
        // the cached node and that findMainNode read the file once.
        int loads = AppRuntimeImpl.getLoadCount();
        runtime.forgetMainNode(doc, 1);
        BaseMainNode again = runtime.findMainNode(file);
        assertNotSame(doc, again);
        assertEquals(loads + 1, AppRuntimeImpl.getLoadCount());
        assertEquals("Orders", again.getName());
        assertEquals(5, ((Doc)again).getSize());
        assertEquals(1, again.getChildCount());
        assertEquals("x < y & \"z\"", ((Item)again.getChildAt(0)).getValue());
        assertSame(doc.getBaseTypeNode(), again.getBaseTypeNode());
        // Identifying paths are project-rooted and have no extension. A child's path extends its
        // main node's path by the child's name.
        assertEquals("/baseTest/Structures/sub/Orders", again.getFullIdentifyingPathSansExt());
        assertEquals("/baseTest/Structures/sub/Orders/a", again.getChildAt(0).getFullIdentifyingPath());
        assertFalse(again.isDirty());
        // A second lookup is served from the cache and returns the same instance.
        assertSame(again, runtime.findMainNode(file));

        // Save, Undo, Redo is clean again; Save, Undo, a new edit stays dirty
        TreeAction.propertyAction("Size", again, "size", 5, 6).doAction();
        again.doSave(0);
        editor.history.undo(editor.context, null, null);
        // After saving at 6, Undo puts the size back to 5, which differs from the file, so the
        // node is dirty.
        assertTrue(again.isDirty());
        editor.history.redo(editor.context, null, null);
        // Redo brings the size back to the saved 6, so the node is clean.
        assertFalse(again.isDirty());
        editor.history.undo(editor.context, null, null);
        // After the second Undo the size is 5. The new edit to 7 replaces the undone step, and 7
        // differs from the saved 6, so the node stays dirty.
        TreeAction.propertyAction("Size", again, "size", 5, 7).doAction();
        assertTrue(again.isDirty());
    }

    /** A node the runtime has forgotten writes its file no more, saved from the editor or not. */
    @Test
    void aForgottenNodeDoesNotWriteItsFile() throws Exception {
        TreeAction create = runtime.getType(150).createMainNodeAction(new Path("/baseTest/Structures"), null, "Kept", "New");
        create.doAction();
        Doc doc = (Doc)create.getNewNode();
        doc.doSave(0);
        IFile file = doc.getResource();
        runtime.forgetMainNode(doc, 0);
        // The content is captured after the save and before the node is forgotten.
        String content = new String(file.getContents().readAllBytes());
        // Changing the size means that any later write would change the file, so equal content
        // proves nothing was written.
        doc.setSize(9);
        doc.uiSave();
        doc.doSave(0);
        assertEquals(content, new String(file.getContents().readAllBytes()));
    }

    @Test
    void aMadeNodeIsShownHandedToTheEditorAndOpensInIt() throws Exception {
        List<BaseNode> shown = new ArrayList<>();
        // The helper's editor is put back straight after app is built, so code that asks
        // AppEditorHelper sees the same editor as before.
        AppEditor previous = AppEditorHelper.getEditor();
        // app reports this test's runtime and records the nodes it is asked to show.
        com.valtano.transform.editor.Editor app = new com.valtano.transform.editor.Editor() {
            public AppRuntime getRuntime() { return runtime; }
            public void showNode(BaseNode node, int options) { shown.add(node); }
        };
        AppEditorHelper.setEditor(previous);
        TreeAction create = runtime.getType(150).createMainNodeAction(new Path("/baseTest/Structures"), null, "Made", "New");
        create.doAction();
        BaseMainNode doc = (BaseMainNode)create.getNewNode();
        // a New wizard's finish shows the node, as an import of one node does, and hands it to the editor
        new NewMainWizard(app, "New", 150) {{ _action = create; _createdNode = doc; finishCreateAction(); }};
        assertEquals(List.of(doc), shown);
        // The recording Editor is the runtime's editor and receives the node through
        // finishCreateNode, while showing went through app.
        assertEquals(List.of(doc), editor.created);
        // uiOpen goes through the runtime's editor and lands in setCurrentMainNode.
        doc.uiOpen();
        assertEquals(List.of(doc), editor.opened);
    }

    @Test
    void aNewWizardWhoseNameIsTakenStaysOpen() throws Exception {
        AppEditor previous = AppEditorHelper.getEditor();
        com.valtano.transform.editor.Editor app = new com.valtano.transform.editor.Editor() {
            public AppRuntime getRuntime() { return runtime; }
        };
        AppEditorHelper.setEditor(previous);
        // "Taken" is created first, so the wizard's name collides.
        runtime.getType(150).createMainNodeAction(new Path("/baseTest/Structures"), null, "Taken", "New").doAction();
        NewMainWizard wizard = new NewMainWizard(app, "New", 150);
        // The pages are built without being shown, so their fields can be filled in directly.
        wizard.addPages();
        wizard.getNewNodePage().setContainerFullPath(new Path("/baseTest/Structures"));
        wizard.getNewNodePage().setNodeName("Taken");
        assertFalse(wizard.performFinish(), "no node was made, so the dialog stays open");
        // A failed finish keeps no node.
        assertNull(wizard.getCreatedNode());
        assertNotNull(wizard.getNewNodePage().getErrorMessage());
    }

    @Test
    void onlyXmlFilesInRepositoryFoldersHaveAResourceType() throws Exception {
        // The file lies at the project root, outside any repository folder.
        IFile outside = project.getFile("Orders.xml");
        // The content names type 150, but the location decides: a file outside Structures gets no
        // type.
        outside.create(new java.io.ByteArrayInputStream("<node type='150'/>".getBytes()), true, null);
        assertNull(runtime.getResourceType(outside));
        assertNull(runtime.findMainNode(outside));
        // A failed lookup leaves a reason behind.
        assertNotNull(runtime.getLastFindMainNodeReason());
        assertNull(runtime.getResourceType(project.getFile("Structures/notes.txt")));
        // No type registered here is bound to a Maps folder.
        assertNull(runtime.getResourceType(project.getFile("Maps/m.xml")));
        // A nested subfolder of Structures still resolves to type 150.
        assertSame(runtime.getType(150), runtime.getResourceType(project.getFile("Structures/a/b.xml")));
        assertNull(runtime.findMainNode(project.getFile("Structures/missing.xml")));
        // A missing file gives null, unless FIND_CREATE asks for a node anyway.
        assertNotNull(runtime.findMainNode(project.getFile("Structures/missing.xml"), null, AppRuntime.FIND_CREATE));
    }
}
