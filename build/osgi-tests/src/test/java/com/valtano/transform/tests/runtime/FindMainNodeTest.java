/*
 * Creates a project with the app nature, then creates and saves a structure X under Structures/sub
 * through its type's main-node action. It then looks X up with findStruct using four spellings of
 * its path, and each lookup must return the very same instance. An unknown name gives null, and so
 * does findMap for the structure's path. The project is deleted after the test, so each run starts
 * without it.
 */
package com.valtano.transform.tests.runtime;

import static org.junit.jupiter.api.Assertions.*;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.valtano.base.AppRuntimeImpl;
import com.valtano.base.ResourceHelper;
import com.valtano.base.TreeAction;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.runtime.RuntimeFactoryInternal;
import com.valtano.transform.struct.StructNode;
import com.valtano.transform.tests.struct.StructModelTest;

/** findStruct reads a path under Structures (as the flattening wizard gives it), in the project, or in the workspace. */
class FindMainNodeTest {

    /**
     * Only a handle; the project is created inside the test and removed in tearDown.
     */
    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("findTest");

    @AfterEach
    void tearDown() throws Exception {
        // The force flag deletes the project even when its resources are out of sync with the file
        // system.
        project.delete(true, null);
    }

    @Test
    void structureFoundByEachKindOfPath() throws Exception {
        project.create(null);
        project.open(null);
        ResourceHelper.addProjectNature(project, AppRuntimeImpl.NATURE_ID);
        StructModelTest.Editor editor = new StructModelTest.Editor();
        RuntimeEngineInternal rt = RuntimeFactoryInternal.createRuntime(editor, 0);
        // The editor is made before the runtime, so its runtime field is filled in afterwards.
        editor.runtime = rt;
        TreeAction create = rt.getType(150).createMainNodeAction(new Path("/findTest/Structures/sub"), null, "X", "New");
        create.doAction();
        StructNode x = (StructNode)create.getNewNode();
        // Written to its file before the lookups below.
        x.doSave(0);

        // Paths with or without the .xml extension resolve to the same node, as do paths with or
        // without the Structures folder or a leading slash; assertSame shows the cached instance
        // comes back.
        assertSame(x, rt.findStruct(project, "/sub/X.xml"));
        assertSame(x, rt.findStruct(project, "sub/X"));
        assertSame(x, rt.findStruct(project, "Structures/sub/X.xml"));
        // With a null project, the path is read from the workspace root and starts with the
        // project name.
        assertSame(x, rt.findStruct(null, "/findTest/Structures/sub/X.xml"));
        assertNull(rt.findStruct(project, "/sub/Y.xml"));
        // A structure's path must not be answered by the map lookup.
        assertNull(rt.findMap(project, "/sub/X.xml"));
    }
}
