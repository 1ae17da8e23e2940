/*
 * For each test, builds an AppRuntimeImpl with the struct types over a structTest project, using a
 * stub editor that records the messages reported to the user. Tests create main nodes through
 * their type's main-node action and fill them with elements, representations, doc refs or
 * namespaces. They then save, make the runtime forget the node and load it again by file, so the
 * assertions run on what was read back. One test links a second structure to a first through
 * inheritance and checks the differences before and after a reload. Editor and setUpRuntime are
 * also used by the other tests in this package and by other packages.
 */
package com.valtano.transform.tests.struct;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.operations.DefaultOperationHistory;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.valtano.base.AppEditor;
import com.valtano.base.AppRuntime;
import com.valtano.base.AppRuntimeImpl;
import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseNodeImpl;
import com.valtano.base.ResourceHelper;
import com.valtano.base.TreeAction;
import com.valtano.transform.doc.DocRefNode;
import com.valtano.transform.namespacecontainer.NamespaceContainerNode;
import com.valtano.transform.rep.xml.XmlRepNode;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;
import com.valtano.transform.struct.StructTypes;

/** Structures, elements, representations, doc refs and namespaces saved in a project and read back. */
public class StructModelTest {

    /** The application side: records the errors reported to the user. */
    public static class Editor implements AppEditor {
        /**
         * Each editor has its own history and an undo context keyed on itself, so undo in one
         * editor does not reach operations of another.
         */
        final IOperationHistory history = new DefaultOperationHistory();
        final IUndoContext context = new ObjectUndoContext(this);
        /**
         * Warnings and errors land in the same list; tests check its size or emptiness.
         */
        public final List<String> errors = new ArrayList<>();
        /**
         * Public so that tests can assign it directly instead of calling setRuntime.
         */
        public AppRuntime runtime;
        public AppRuntime getRuntime() { return runtime; }
        public void setRuntime(AppRuntime runtime) { this.runtime = runtime; }
        /**
         * Grants every capability, so no capability check in the runtime fails.
         */
        public boolean hasCapability(int category, int bit) { return true; }
        public void suppressGuiUpdateBegin(int what) { }
        public void suppressGuiUpdateEnd(int what) { }
        public boolean isSuppressMarkingDirty() { return false; }
        public boolean isIgnoreUndoRedo() { return false; }
        public IOperationHistory getOperationHistory() { return history; }
        public IUndoContext getCurrentUndoContext() { return context; }
        public void setDirty(BaseNode node, boolean isDirty) { }
        public void updateCurrentEditorModificationStamp(BaseMainNode node) { }
        public void showNode(BaseNode node, int options) { }
        public void showNode(IResource resource, int options) { }
        public void setCurrentMainNode(BaseMainNode node, int showOptions) { }
        public void finishCreateNode(BaseNode node) { }
        public void showWarning(String message) { errors.add(message); }
        public void showError(String message, Throwable ex) { errors.add(message); }
        public IProgressMonitor getModalProgressMonitor() { return null; }
        /**
         * Form registrations are discarded and lookups give null, unlike the real editor used by
         * NodeTypesEditorTest.
         */
        public void setFormClassForClass(Class nodeClass, Class formClass) { }
        public Class getFormClassForClass(Class nodeClass) { return null; }
    }

    IProject project;
    Editor editor;
    AppRuntimeImpl runtime;

    /** A runtime with the struct types over a fresh project named name. */
    static AppRuntimeImpl setUpRuntime(Editor editor, IProject project) throws Exception {
        // The project is created only if missing, then opened in every case and given the app
        // nature.
        if (!project.exists())
            project.create(null);
        project.open(null);
        ResourceHelper.addProjectNature(project, AppRuntimeImpl.NATURE_ID);
        AppRuntimeImpl runtime = new AppRuntimeImpl(editor, null);
        // The editor gets the runtime before the types are added.
        editor.runtime = runtime;
        StructTypes.addTypes(runtime, runtime.getNodeTypeManager());
        return runtime;
    }

    @BeforeEach
    void setUp() throws Exception {
        project = ResourcesPlugin.getWorkspace().getRoot().getProject("structTest");
        editor = new Editor();
        runtime = setUpRuntime(editor, project);
    }

    @AfterEach
    void tearDown() throws Exception {
        project.delete(true, null);
    }

    StructNode newStruct(String name) {
        // Runs the type 150 main-node action under /structTest/Structures; the new node is cast to
        // StructNode.
        TreeAction a = runtime.getType(150).createMainNodeAction(new Path("/structTest/Structures"), null, name, "New");
        a.doAction();
        return (StructNode)a.getNewNode();
    }

    ElemNode elem(BaseNode parent, String name, int dataType) {
        // Like the helper in DatabaseRepTest but without maximum occurrences. The parent is cast
        // to BaseNodeImpl for addChild, with -1 appending it; a null parent leaves the element
        // free-standing.
        ElemNode e = (ElemNode)runtime.getType(167).createNode();
        e.setName(name);
        e.setDataType(dataType);
        if (parent != null)
            ((BaseNodeImpl)parent).addChild(-1, e);
        return e;
    }

    @Test
    void structureSavedAndReadBack() throws Exception {
        StructNode s = newStruct("Orders");
        ElemNode root = elem(null, "order", 0);
        s.setRootElem(root);
        elem(root, "id", 3).setOccurMinTimes(1);
        ElemNode lines = elem(root, "line", 0);
        lines.setOccurMaxTimes(-1);
        elem(lines, "qty", 3);
        // A type 183 representation is added before the XML one; after the reload it is still
        // found by its type number, and the XML one is the default, named "XML".
        s.addRep(183, null);
        XmlRepNode xml = (XmlRepNode)s.addRep(172, null);
        xml.setEncoding("ISO-8859-1");
        s.setDefaultRep(xml);
        // A doc ref with number 1 on the line element, given a workspace path; after the reload it
        // resolves to Sample Data/Orders/a.xml in the project.
        s.addDocRef(1, lines, "/structTest/Sample Data/Orders/a.xml");
        s.doSave(0);

        // Forgetting and finding again forces a reload, which assertNotSame confirms.
        runtime.forgetMainNode(s);
        StructNode back = (StructNode)runtime.findMainNode(project.getFile("Structures/Orders.xml"));
        assertNotSame(s, back);
        assertEquals("order", back.getRootElem().getName());
        // The root has two children, id and line; qty sits under line.
        assertEquals(2, back.getRootElem().getChildCount());
        ElemNode qty = back.findElem("order/line/qty");
        assertEquals(3, qty.getDataType());
        assertEquals(-1, back.findElem("order/line").getOccurMaxTimes());
        assertEquals("XML", back.getDefaultRep().getName());
        assertEquals("ISO-8859-1", back.getDefaultRep().getEncoding());
        assertEquals(183, back.getRepByType(183).getTypeNumber());
        DocRefNode ref = back.getDocRef(1, null);
        assertSame(back.findElem("order/line"), ref.getElemNode());
        assertEquals(project.getFile("Sample Data/Orders/a.xml"), ref.getDocFile());
        assertSame(back, ref.getStructNode());
        // No doc ref was added with number 5, so the lookup gives null.
        assertNull(back.getDocRef(5, null));
    }

    @Test
    void rootSampleRefIsMadeOnFirstUseAndTakesTheDocument() throws Exception {
        StructNode s = newStruct("Customers");
        ElemNode root = elem(null, "customers", 0);
        s.setRootElem(root);
        // Asking for the root's doc ref with number 1 makes one with no path. addDocRef then
        // returns that same ref with the path filled in rather than adding a second, so exactly
        // one ref with that number exists.
        DocRefNode ref = s.getDocRef(1, root);
        assertNotNull(ref);
        assertNull(ref.getDocFullPath());
        assertSame(ref, s.addDocRef(1, root, "/structTest/Sample Data/Customers/c.xml"));
        // the root's sample is the structure's own (DocRefSelectionSupport then refreshes the Document tab)
        assertSame(s.getMainNodeRoot(), ref.getElemNode());
        assertEquals(1, s.getDocRefs(1).size());
        assertTrue(s.getDocRefs(5).isEmpty());
    }

    @Test
    void inheritingElementReportsItsDifferences() throws Exception {
        StructNode base = newStruct("Base");
        ElemNode root = elem(null, "order", 0);
        base.setRootElem(root);
        elem(root, "id", 3);
        elem(root, "qty", 3);
        elem(root, "ref", 2);
        // Base is saved before Custom links to it; the inherits-from file checked below is this
        // saved file.
        base.doSave(0);

        StructNode custom = newStruct("Custom");
        ElemNode croot = elem(null, null, 0); // unnamed, as NewCustomStructWizard makes it
        custom.setRootElem(croot);
        croot.setInheritsFromCopyRule(31);
        // After linking, the unnamed root takes base's name "order" and its three children, and
        // qty's inherited element is base's second child.
        croot.setInheritsFromWithStatus(base);
        assertEquals("order", croot.getName());
        assertEquals(3, croot.getChildCount());
        ElemNode qty = custom.findElem("order/qty");
        assertSame(root.getChildAt(1), qty.getInheritedElem());
        // A fresh link reports no differences.
        assertTrue(croot.getDifferencesFromInherited().isEmpty());

        // Three changes follow: qty gets a new maximum, note is added and ref is removed, which
        // give the three entries below.
        qty.setOccurMaxTimes(-1);
        elem(croot, "note", 2);
        ((BaseNodeImpl)croot).removeChild((BaseNodeImpl)custom.findElem("order/ref"));

        List<ElemNode.ElemDiffs> diffs = croot.getDifferencesFromInherited();
        assertEquals(3, diffs.size());
        assertTrue(croot.isModifiedInChild());
        // Icon types follow the kind of change: 2 for the changed qty, 1 for the added note, 0 for
        // the untouched id.
        assertEquals(2, qty.getIconType());
        assertEquals(1, custom.findElem("order/note").getIconType());
        assertEquals(0, custom.findElem("order/id").getIconType());
        // The qty entry names the field occurMaxTimes, with -1 on the custom side and "1" on the
        // base side, whose qty never had a maximum set.
        ElemNode.ElemDiff d = diffs.stream().filter(x -> x._elem1 == qty).findFirst().get()._diffs.get(0);
        assertEquals("occurMaxTimes", d._field);
        assertEquals("-1", d._value1);
        assertEquals("1", d._value2);
        // The removal of ref is reported with a reason starting with "Removed".
        assertTrue(diffs.stream().anyMatch(x -> x._diffs.get(0)._reason.startsWith("Removed")));
        assertEquals(project.getFile("Structures/Base.xml"), croot.getInheritsFromFile());

        // the link to the inherited structure survives a save and reload
        custom.doSave(0);
        // Base itself is never forgotten, so the reloaded link resolves to that same cached
        // instance, and the three differences are computed again after the reload.
        runtime.forgetMainNode(custom);
        StructNode back = (StructNode)runtime.findMainNode(project.getFile("Structures/Custom.xml"));
        assertSame(base, back.getRootElem().getInheritsFrom());
        assertEquals(3, back.getRootElem().getDifferencesFromInherited().size());
    }

    @Test
    void namespaceContainerFindsNamespaceByUri() throws Exception {
        // Type 220 yields a namespace container under Namespaces.
        TreeAction a = runtime.getType(220).createMainNodeAction(new Path("/structTest/Namespaces"), null, "ns", "New");
        a.doAction();
        NamespaceContainerNode c = (NamespaceContainerNode)a.getNewNode();
        // The default URI is set to the same URI that prefix a gets.
        c.setDefaultNamespaceUri("urn:a");
        c.addNamespace("a", "urn:a");
        c.addNamespace("b", "urn:b");
        c.doSave(0);
        // Forgotten so that the lookup below reads Namespaces/ns.xml from disk.
        runtime.forgetMainNode(c);

        NamespaceContainerNode back = (NamespaceContainerNode)runtime.findMainNode(project.getFile("Namespaces/ns.xml"));
        assertEquals("b", back.findNamespaceByUri("urn:b").getPrefix());
        // A found namespace points back to the reloaded container, and an unknown URI gives null.
        assertSame(back, back.findNamespaceByUri("urn:b").getNamespaceContainer());
        assertNull(back.findNamespaceByUri("urn:c"));
        assertEquals("urn:a", back.getDefaultNamespaceUri());
    }
}
