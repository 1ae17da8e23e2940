/*
 * Builds two small structures and a map whose output item takes its value from an expression over
 * the input item. It saves the map, drops it from the runtime and loads it again from its file.
 * The reloaded map must be a new object that still links to the same structure instances. It must
 * also keep the expression text and resolve the expression's reference to its own input map
 * element. setUp gives each test a project with the runtime nature and registered node types;
 * tearDown deletes the project.
 */
package com.valtano.transform.tests.map;

import static org.junit.jupiter.api.Assertions.*;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.valtano.base.AppRuntimeImpl;
import com.valtano.base.ResourceHelper;
import com.valtano.base.TreeAction;
import com.valtano.transform.expr.ExprMapElemRefNode;
import com.valtano.transform.func.FuncLibrary;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapTypes;
import com.valtano.transform.map.StandardMapNodeImpl;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNodeImpl;
import com.valtano.transform.struct.StructTypes;
import com.valtano.transform.tests.struct.StructModelTest;

/** A map between two structure files is saved and read back with its elements and expressions. */
public class MapFileTest {

    IProject project;
    /**
     * Its errors list must stay empty by the end of the test.
     */
    StructModelTest.Editor editor;
    AppRuntimeImpl runtime;

    @BeforeEach
    void setUp() throws Exception {
        project = ResourcesPlugin.getWorkspace().getRoot().getProject("mapTest");
        if (!project.exists())
            project.create(null);
        project.open(null);
        ResourceHelper.addProjectNature(project, AppRuntimeImpl.NATURE_ID);
        editor = new StructModelTest.Editor();
        runtime = new AppRuntimeImpl(editor, null);
        // Editor and runtime refer to each other, so this link can only be set once the runtime
        // exists.
        editor.runtime = runtime;
        // Types are registered before struct or a test calls runtime.getType.
        StructTypes.addTypes(runtime, runtime.getNodeTypeManager());
        FuncLibrary.addTypes(runtime, runtime.getNodeTypeManager());
        MapTypes.addTypes(runtime, runtime.getNodeTypeManager());
    }

    @AfterEach
    void tearDown() throws Exception {
        project.delete(true, null);
    }

    /**
     * Creates and saves a structure with root Order holding one child Item, so each structure made
     * here has the path Order/Item the test looks up.
     */
    StructNodeImpl struct(String name) {
        TreeAction create = runtime.getType(150).createMainNodeAction(new Path("/mapTest/Structures"), null, name, "New");
        create.doAction();
        StructNodeImpl s = (StructNodeImpl)create.getNewNode();
        ElemNode root = (ElemNode)runtime.getType(167).createNode();
        root.setName("Order");
        ElemNode item = (ElemNode)runtime.getType(167).createNode();
        item.setName("Item");
        item.setOccurMaxTimes(-1);
        root.addChild(-1, item);
        s.setRootElem(root);
        s.doSave(0);
        return s;
    }

    @Test
    void mapIsSavedAndReadBack() throws Exception {
        StructNodeImpl in = struct("In"), out = struct("Out");
        TreeAction create = runtime.getType(190).createMainNodeAction(new Path("/mapTest/Maps"), null, "m", "New");
        create.doAction();
        StandardMapNodeImpl map = (StandardMapNodeImpl)create.getNewNode();
        map.setInputStruct(in);
        map.setOutputStruct(out);
        // Child 0 matches Order/Item, because Order has only that one child.
        MapElemNode outItem = (MapElemNode)map.getOutputMapElem().getChildAt(0);
        outItem.setExprText(6, "String/Concat({in:Order/Item}; \"!\")");
        map.doSave(0);

        IFile file = map.getResource();
        // Dropping the map forces findMainNode to build a new object from the file, which
        // assertNotSame then checks.
        runtime.forgetMainNode(map, 1);
        StandardMapNodeImpl again = (StandardMapNodeImpl)runtime.findMainNode(file);
        assertNotSame(map, again);
        // assertSame requires the reloaded map to link to the existing structure nodes, not to
        // equal copies.
        assertSame(in, again.getInputStruct());
        assertSame(out, again.getOutputStruct());
        MapElemNode item = (MapElemNode)again.getOutputMapElem().getChildAt(0);
        assertSame(out.findElem("Order/Item"), item.getElemNode());
        assertEquals("String/Concat({in:Order/Item}; \"!\")", item.getExprText(6));
        // The first argument holds the {in:Order/Item} reference. Its node must point to the
        // reloaded map's input element, not to one of the dropped map.
        ExprMapElemRefNode ref = (ExprMapElemRefNode)item.getExpr(6).getArgValue(0, null).getChildAt(0);
        assertSame(again.getInputMapElem().getChildAt(0), ref.getMapElem());
        // Any error recorded during save or reload fails the test here, even when every link above
        // resolved.
        assertTrue(editor.errors.isEmpty());
    }
}
