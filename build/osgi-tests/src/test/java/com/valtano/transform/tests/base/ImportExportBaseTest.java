/*
 * Drives the import helper's protected node creation through a small subclass. Each make call
 * creates a main node under a fixed folder of importTest and records it. A listener registered on
 * the type nodes' shared main-node listener collects the reported file paths. setUp builds a fresh
 * runtime with one structure type bound to the Structures folder and resets the helper's static
 * test state; tearDown deletes the project and its files.
 */
package com.valtano.transform.tests.base;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.valtano.base.AppRuntimeImpl;
import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseMainNodeImpl;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.ICreatedNodePathListener;
import com.valtano.base.ImportExportBase;
import com.valtano.base.PasteException;

/** An import creates main nodes, reports their paths, and removes them all when cancelled. */
class ImportExportBaseTest {

    public static class Doc extends BaseMainNodeImpl { }

    /**
     * nodeCreated runs after createMainNode so that the node joins the created list that cancel
     * later deletes.
     */
    static class Import extends ImportExportBase {
        BaseMainNode make(BaseTypeNode type, String name) {
            BaseMainNode node = createMainNode(type, new Path("/importTest/Structures/in"), name);
            nodeCreated(node);
            return node;
        }
        void cancel() throws Exception { deleteCreatedNodes(); }
    }

    IProject project;
    AppRuntimeImpl runtime;
    BaseTypeNode type;

    @BeforeEach
    void setUp() throws Exception {
        project = ResourcesPlugin.getWorkspace().getRoot().getProject("importTest");
        if (!project.exists())
            project.create(null);
        project.open(null);
        runtime = new AppRuntimeImpl(null, null);
        // Type 150 with Doc as its node class. Its repository type "Structures" matches the first
        // folder of the path that make uses.
        type = new BaseTypeNode(runtime, 150, "Structure", Doc.class);
        type.setRepositoryType("Structures");
        runtime.getNodeTypeManager().addType(type);
        // Resets the static state so that getCreatedCount can expect exactly the two nodes this
        // test makes.
        ImportExportBase.resetTest();
    }

    @AfterEach
    void tearDown() throws Exception {
        project.delete(true, null);
    }

    @Test
    void createdNodesAreSavedReportedAndDeletedOnCancel() throws Exception {
        Set<String> paths = new HashSet<>();
        ICreatedNodePathListener listener = new ICreatedNodePathListener() {
            public void addNewCreatedNodePath(String path) { paths.add(path); }
            public Set<String> getNodePaths() { return paths; }
        };
        Import imp = new Import();
        // The main-node listener is static and shared. Removing the path listener in finally keeps
        // a failed assertion from leaving it attached for later tests.
        BaseTypeNode.getMainNodeListener().addCreatedNodePathListener(listener);
        try {
            imp.make(type, "A");
            imp.make(type, "B");
            // A second "A" in the same folder is rejected, and the rejected attempt leaves no
            // trace: the count stays 2 and no third path is reported.
            assertThrows(PasteException.class, () -> imp.make(type, "A"));
        }
        finally {
            BaseTypeNode.getMainNodeListener().removeCreatedNodePathListener(listener);
        }
        IFile a = project.getFile("Structures/in/A.xml");
        assertTrue(a.exists());
        assertFalse(imp.getCreatedNodes().get(0).isDirty());
        // Reported paths are project-rooted and end in .xml, whereas findMainNodeFullPath below
        // takes the path without the extension.
        assertEquals(Set.of("/importTest/Structures/in/A.xml", "/importTest/Structures/in/B.xml"), paths);
        assertSame(imp.getCreatedNodes().get(1), runtime.findMainNodeFullPath("/importTest/Structures/in/B"));
        assertEquals(2, ImportExportBase.getCreatedCount());

        // Cancelling undoes every creation: it deletes the file, drops the node from the runtime's
        // cache and empties the created list.
        imp.cancel();
        assertFalse(a.exists());
        assertFalse(runtime.isCached(a));
        assertTrue(imp.getCreatedNodes().isEmpty());
        assertNull(runtime.findMainNodeFullPath("/importTest/Structures/in/B"));
    }
}
