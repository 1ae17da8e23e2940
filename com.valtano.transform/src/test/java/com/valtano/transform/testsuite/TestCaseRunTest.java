/*
 * Records a test case from one map run and replays it. The input structure is orders/order(first,
 * last) and the output is people/person/name, which is set to first and last joined by a space.
 * The first run gets real XML plus an input and an output filter, which collect the values that
 * TestCaseNode.createTestCase then stores. That call must therefore come after the recording run.
 * Later runs pass no source and no filters, only the test case: verifyResults compares the run's
 * output with the stored expected values, and acceptActualValues takes the actual values as the
 * new expected ones.
 */
package com.valtano.transform.testsuite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtano.base.BaseNodeImpl;
import com.valtano.transform.expr.ExprHolderNode;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.MapExecutionContextInternal;
import com.valtano.transform.runtime.MapRuntimeImpl;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.runtime.RuntimeFactoryInternal;
import com.valtano.transform.runtime.StatusItemImpl;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;

/**
 * A test case recorded from a run (input and output filters) reruns from its own input values:
 * it passes, fails once an input value changes, and passes again after accepting the output.
 */
class TestCaseRunTest
{
    /**
     * A single runtime for this test instance; every helper creates its nodes from it.
     */
    RuntimeEngineInternal _rt = RuntimeFactoryInternal.createRuntime(null, 0);

    /**
     * Creates a named element with the given maximum occurrence. The data type follows that
     * maximum: 2 when max is 1, else 0.
     */
    ElemNode elem(BaseNodeImpl parent, String name, int max)
    {
        ElemNode e = (ElemNode)_rt.getType(167).createNode();
        e.setName(name);
        e.setOccurMaxTimes(max);
        e.setDataType(max == 1 ? 2 : 0);
        if (parent != null)
            parent.addChild(-1, e);
        return e;
    }

    /**
     * Names the structure after its root and adds a representation that becomes the default, which
     * the map uses to read and write its instance documents.
     */
    StructNode struct(ElemNode root)
    {
        StructNode s = (StructNode)_rt.getType(150).createNode();
        s.setName(root.getName());
        s.setRootElem(root);
        s.setDefaultRep(s.addRep(172, null));
        return s;
    }

    /**
     * Depth-first search: each child is checked by name and then searched through before its next
     * sibling. It returns the first match in tree order, or null when no descendant has the name.
     */
    static MapElemNode find(MapElemNode me, String name)
    {
        for (MapElemNode c : me.getMapElemChildren()) {
            MapElemNode f = name.equals(c.getName()) ? c : find(c, name);
            if (f != null)
                return f;
        }
        return null;
    }

    /**
     * With a null input no source is set; the replay runs below pass null input together with a
     * test case. The output stream is never read back; results are checked through the filters or
     * the test case.
     */
    ExecutionStatusInternal run(MapNode map, String input, TestCaseNode testCase, TestSuiteFilter in, TestSuiteFilter out)
    {
        MapExecutionContextInternal ec = _rt.getMapExecutionContext();
        if (input != null)
            ec.setSource(new StreamSource(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8))));
        ec.setResult(new StreamResult(new ByteArrayOutputStream()));
        ec.setTestCase(testCase);
        ec.setTestInputFilter(in);
        ec.setTestOutputFilter(out);
        new MapRuntimeImpl(_rt, map).run(ec);
        // The status the map run left in the context. An empty status means the run reported
        // nothing.
        return ec.getExecutionStatusInternal();
    }

    @Test
    void recordedTestCasePassesFailsAndAccepts() throws Exception
    {
        ElemNode orders = elem(null, "orders", 1), order = elem(orders, "order", -1);
        elem(order, "first", 1);
        elem(order, "last", 1);
        ElemNode people = elem(null, "people", 1);
        elem(elem(people, "person", -1), "name", 1);
        MapNode map = (MapNode)_rt.getType(190).createNode();
        map.setInputStruct(struct(orders));
        map.setOutputStruct(struct(people));
        MapElemNode min = map.getInputMapElem(), mout = map.getOutputMapElem();
        // The expression refers to the input elements by their reference text inside braces and
        // joins the two values with a single space.
        find(mout, "name").setExprText(ExprHolderNode.EXPR_VALUE, "String/Concat[separator=\" \"]({"
            + find(min, "first").getRefText() + "}; {" + find(min, "last").getRefText() + "})");

        // The two filters sit on the input and output map element roots and differ only in their
        // final flag. getValues on each is read only after the run has filled them.
        TestSuiteFilter in = new TestSuiteFilter(null, min, null, true), out = new TestSuiteFilter(null, mout, null, false);
        assertTrue(run(map, "<orders><order><first>Ann</first><last>Lee</last></order>"
            + "<order><first>Bob</first><last>Ray</last></order></orders>", null, in, out).isEmpty());
        // Builds the test case from the recorded values and hangs it under the output root's test
        // case root, which the count below checks.
        TestCaseNode tc = TestCaseNode.createTestCase(mout, in.getValues(), out.getValues());
        // Input values are listed in document order: entries 0 and 1 are the first order's first
        // and last, so entry 2 is the second order's first.
        assertEquals("/orders/order[2]/first=Bob", tc.getValueList(true).get(2)[0] + "=" + tc.getValueList(true).get(2)[1]);
        // Output entry 1 is the second person's name, the concatenation of the second order's two
        // values.
        assertEquals("/people/person[2]/name=Bob Ray", tc.getValueList(false).get(1)[0] + "=" + tc.getValueList(false).get(1)[1]);
        assertEquals(1, mout.getTestCaseRoot().getChildCount());

        // Null input and null filters: the run takes its input from the test case's stored input
        // values.
        run(map, null, tc, null, null);
        assertTrue(tc.verifyResults().isEmpty(), tc.verifyResults().toString());

        ((TestCaseValueNode)tc.getValues(true).getChildAt(2)).setValue("Zed");
        run(map, null, tc, null, null);
        ExecutionStatusInternal failed = tc.verifyResults();
        assertEquals(1, failed.getStatusItems().size());
        assertEquals(StatusItemImpl.CODE_TEST_FAILED, failed.getItem(0).getCode());
        // In the failure item, description entry 1 holds the expected value and entry 2 the actual
        // one.
        assertEquals("Bob Ray", failed.getItem(0).getDescriptionItems().get(1).getDescription());
        assertEquals("Zed Ray", failed.getItem(0).getDescriptionItems().get(2).getDescription());

        // Accepting copies the actual output values in as the expected ones, so the following
        // replay matches again.
        tc.acceptActualValues();
        run(map, null, tc, null, null);
        assertTrue(tc.verifyResults().isEmpty());
    }
}
