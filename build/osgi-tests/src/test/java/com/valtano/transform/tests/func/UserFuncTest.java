/*
 * Creates user functions in the project's Functions folder through the runtime's create action and
 * saves them. It then checks that a reloaded copy keeps its expression and argument names, and
 * that the function library lists them under the user category. The same runtime builds an unsaved
 * map whose input and output are separate copies of a small names structure. It calls the
 * functions from output expressions and runs the map over sample XML. A second test drops library
 * functions onto an empty user function and undoes the last drop through the test editor's
 * operation history.
 */
package com.valtano.transform.tests.func;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.valtano.base.AppRuntimeImpl;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseNodeImpl;
import com.valtano.base.ResourceHelper;
import com.valtano.base.TreeAction;
import com.valtano.transform.func.FuncLibrary;
import com.valtano.transform.func.FuncNode;
import com.valtano.transform.func.UserFuncNode;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.MapExecutionContextInternal;
import com.valtano.transform.runtime.MapRuntimeImpl;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.runtime.RuntimeFactoryInternal;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;
import com.valtano.transform.tests.struct.StructModelTest;

/** User functions of the project's Functions folder: saved with their parameters, called from a map. */
public class UserFuncTest {

    /**
     * Initialised per test instance, so each test has its own project handle and editor; the
     * runtime is made in setUp.
     */
    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("ufTest");
    StructModelTest.Editor editor = new StructModelTest.Editor();
    RuntimeEngineInternal rt;

    @BeforeEach
    void setUp() throws Exception {
        project.create(null);
        project.open(null);
        ResourceHelper.addProjectNature(project, AppRuntimeImpl.NATURE_ID);
        rt = RuntimeFactoryInternal.createRuntime(editor, 0);
        rt.setCurrentProject(project);
    }

    @AfterEach
    void tearDown() throws Exception {
        project.delete(true, null);
    }

    /**
     * parameters is one string naming the arguments, as "s" or "x" here. The body is stored at
     * expression index 6 only when given, so a null body leaves the function empty for the drop
     * test.
     */
    UserFuncNode userFunc(String name, String parameters, String body) throws Exception {
        TreeAction create = rt.getType(211).createMainNodeAction(new Path("/ufTest/Functions"), null, name, "New");
        create.doAction();
        UserFuncNode f = (UserFuncNode)create.getNewNode();
        f.setParameters(parameters);
        if (body != null)
            f.setExprText(6, body);
        f.doSave(0);
        return f;
    }

    ElemNode elem(BaseNodeImpl parent, String name, int max) {
        ElemNode e = (ElemNode)rt.getType(167).createNode();
        e.setName(name);
        // Minimum 0 lets the sample records omit tag, which only the output fills.
        e.setOccurMinTimes(0);
        e.setOccurMaxTimes(max);
        // Leaves (max 1) get data type 2 and repeating or group elements type 0; the numbers are
        // passed as they stand.
        e.setDataType(max == 1 ? 2 : 0);
        if (parent != null)
            parent.addChild(-1, e);
        return e;
    }

    /**
     * Builds an unsaved structure names/record/{name, tag} with record repeating; it is called
     * twice so input and output get separate element trees.
     */
    StructNode names() {
        ElemNode root = elem(null, "names", 1), record = elem(root, "record", -1);
        elem(record, "name", 1);
        elem(record, "tag", 1);
        StructNode s = (StructNode)rt.getType(150).createNode();
        s.setName("names");
        s.setRootElem(root);
        s.setDefaultRep(s.addRep(172, null));
        return s;
    }

    /**
     * Depth-first search that returns the first node with that name, or null when none in the
     * subtree has it; each name occurs once in these structures.
     */
    static MapElemNode find(MapElemNode me, String name) {
        if (name.equals(me.getName()))
            return me;
        for (MapElemNode c : me.getMapElemChildren()) {
            MapElemNode f = find(c, name);
            if (f != null)
                return f;
        }
        return null;
    }

    @Test
    void userFunctionIsSavedReopenedAndCalledFromAMap() throws Exception {
        // shout calls upper_it, so the map also covers one user function calling another; call
        // arguments are separated by semicolons.
        UserFuncNode upper = userFunc("upper_it", "s", "String/UpperCase($s)");
        userFunc("shout", "x", "User/upper_it(String/Concat($x; \"!\"))");
        // Forgetting drops the loaded node, so findMainNode must read it back from its saved file,
        // hence assertNotSame.
        rt.forgetMainNode(upper, 1);
        UserFuncNode again = (UserFuncNode)rt.findMainNode(upper.getResource());
        assertNotSame(upper, again);
        assertEquals("String/UpperCase($s)", again.getExprText(6));
        // User functions are found under the User/ prefix by their own name.
        FuncNode f = FuncLibrary.find(rt, "User/upper_it");
        assertArrayEquals(new String[] { "s" }, f.getArgNames());
        assertTrue(FuncLibrary.get(rt).getCategories().contains(FuncLibrary.USER_CATEGORY));

        MapNode map = (MapNode)rt.getType(190).createNode();
        map.setInputStruct(names());
        map.setOutputStruct(names());
        // The input element's reference text inside braces is used as the argument expression in
        // both output expressions.
        String in = "{" + find(map.getInputMapElem(), "name").getRefText() + "}";
        find(map.getOutputMapElem(), "name").setExprText(6, "User/upper_it(" + in + ")");
        find(map.getOutputMapElem(), "tag").setExprText(6, "User/shout(" + in + ")");
        MapExecutionContextInternal ec = rt.getMapExecutionContext();
        // Trace: upper_it("ann") gives ANN. shout("ann") first concatenates "ann!" and then
        // upper-cases it to ANN!; likewise BOB and BOB!.
        ec.setSource(new StreamSource(new ByteArrayInputStream(
            "<names><record><name>ann</name></record><record><name>bob</name></record></names>".getBytes(StandardCharsets.UTF_8))));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ec.setResult(new StreamResult(out));
        new MapRuntimeImpl(rt, map).run(ec);
        // The status text is the failure message, so a failed run shows its recorded problems.
        assertTrue(ec.getExecutionStatusInternal().isEmpty(), ec.getExecutionStatusInternal().toString());
        String xml = out.toString(StandardCharsets.UTF_8);
        assertTrue(xml.contains("<name>ANN</name><tag>ANN!</tag>") && xml.contains("<name>BOB</name><tag>BOB!</tag>"), xml);
    }

    /** A function dropped on a user function becomes its body, the next one goes into the body's free argument. */
    @Test
    void droppedFunctionsBecomeTheBody() throws Exception {
        UserFuncNode f = userFunc("f", "s", null);
        // The first drop fills the empty body with the dropped function, its argument left empty.
        f.uiDrop(null, FuncLibrary.find(rt, "String/UpperCase"), BaseNode.TRANSFER_COPY, -1, false);
        assertEquals("String/UpperCase()", f.getExprText(6));
        // The second drop nests into the free argument of the first function instead of replacing
        // the body.
        f.uiDrop(null, FuncLibrary.find(rt, "String/LowerCase"), BaseNode.TRANSFER_COPY, -1, false);
        assertEquals("String/UpperCase(String/LowerCase())", f.getExprText(6));
        // Drops change only the expression text and add no child nodes.
        assertEquals(0, f.getChildCount());
        // Undo reverts only the last drop, back to String/UpperCase() with its empty argument.
        editor.getOperationHistory().undo(editor.getCurrentUndoContext(), null, null);
        assertEquals("String/UpperCase()", f.getExprText(6));
    }
}
