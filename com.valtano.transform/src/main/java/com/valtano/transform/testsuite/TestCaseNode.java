package com.valtano.transform.testsuite;

import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseNodeImpl;
import com.valtano.transform.IsInput;
import com.valtano.transform.expr.ExprHolderNode;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.runtime.DescriptionItemImpl;
import com.valtano.transform.runtime.ExecutionStatusImpl;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.MapExecutionContextInternal;
import com.valtano.transform.runtime.StatusItemImpl;
import com.valtano.transform.runtime.rep.DataNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.eclipse.osgi.util.NLS;

/**
 * The test cases of an output map element. Type 263 is the root (one per element), 262 one test
 * case, whose children are its inputs (264) and expected outputs (265), each a list of
 * TestCaseValueNodes.
 */
public class TestCaseNode extends BaseNodeImpl implements IsInput
{
    /** Set on the root: the element whose test cases these are. */
    protected ExprHolderNode _executeElem;

    public void setExecuteElem(ExprHolderNode elem)
    {
        _executeElem = elem;
    }

    /** The map element the test cases run (found from the root). */
    public ExprHolderNode getExecuteElem()
    {
        BaseNode n = this;
        while (n.getParentBaseNode() != null)
            n = n.getParentBaseNode();
        return ((TestCaseNode)n)._executeElem;
    }

    /** The map of the element: an edit of a test case is an edit of the map (dirty, undone with it). */
    public BaseMainNode getMainNode()
    {
        ExprHolderNode elem = getExecuteElem();
        return elem == null ? null : ((BaseNode)elem).getMainNode();
    }

    /** The inputs (264) or expected outputs (265) of this test case, made on first use. */
    public TestCaseNode getValues(boolean inputs)
    {
        int type = inputs ? 264 : 265;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getTypeNumber() == type)
                return (TestCaseNode)getChildAt(i);
        }
        TestCaseNode values = (TestCaseNode)getRuntime().getType(type).createNode();
        values.setName(inputs ? "Inputs" : "Outputs");
        addChild(-1, values);
        return values;
    }

    /** Of a test case: the status and output values of its last run (not saved). */
    protected ExecutionStatusInternal _runStatus;
    protected List<String[]>          _actual;

    /** The (path, value) pairs of the inputs or expected outputs. */
    public List<String[]> getValueList(boolean inputs)
    {
        List<String[]> l = new ArrayList<>();
        TestCaseNode values = getValues(inputs);
        for (int i = 0; i < values.getChildCount(); i++) {
            TestCaseValueNode v = (TestCaseValueNode)values.getChildAt(i);
            l.add(new String[] { v.getName(), v.getValue() });
        }
        return l;
    }

    /** Replaces the inputs or expected outputs by the pairs; the map becomes dirty. */
    public void setValueList(boolean inputs, List<String[]> pairs)
    {
        TestCaseNode values = getValues(inputs);
        while (values.getChildCount() > 0)
            values.getChildAt(0).nodeDelete();
        for (String[] p : pairs) {
            TestCaseValueNode v = (TestCaseValueNode)getRuntime().getType(266).createNode();
            v.setName(p[0]);
            v.setValue(p[1]);
            v.nodeInsert(values, null, -1);
        }
        ((BaseNode)getExecuteElem()).modified(0);
    }

    /** Adds a test case to elem with the input and output values of a run. */
    public static TestCaseNode createTestCase(MapElemNode elem, List<String[]> inputs, List<String[]> outputs)
    {
        TestCaseNode root = elem.getTestCaseRoot();
        TestCaseNode tc = (TestCaseNode)root.getRuntime().getType(262).createNode();
        tc.setName(NLS.bind(GuiMessages.TestCaseNode_Name, root.getChildCount() + 1));
        tc.nodeInsert(root, null, -1);
        tc.setValueList(true, inputs);
        tc.setValueList(false, outputs);
        return tc;
    }

    /** Called by the runtime when a run of this test case ends, with its output (null: none). */
    public void runDone(MapExecutionContextInternal ec, DataNode output)
    {
        _runStatus = ec.getExecutionStatusInternal();
        _actual = output == null ? new ArrayList<>() : TestSuiteFilter.valuesOf(output);
    }

    /** The output of the last run becomes the expected output. */
    public void acceptActualValues()
    {
        if (_actual != null)
            setValueList(false, _actual);
    }

    /**
     * Checks the last run: its errors, then each expected output value against the output (one
     * error per value that differs or is missing, and per output value not expected). An empty
     * status means the test case passed.
     */
    public ExecutionStatusInternal verifyResults()
    {
        ExecutionStatusImpl results = new ExecutionStatusImpl(getRuntime());
        if (_runStatus != null) {
            for (int i = 0; i < _runStatus.getStatusItems().size(); i++) {
                if (_runStatus.getItem(i).getSeverity() >= 4)
                    results.addItem(_runStatus.getItem(i), true);
            }
        }
        Map<String, String> actual = new LinkedHashMap<>();
        for (String[] p : _actual == null ? new ArrayList<String[]>() : _actual)
            actual.put(p[0], p[1]);
        TestCaseNode expected = getValues(false);
        for (int i = 0; i < expected.getChildCount(); i++) {
            TestCaseValueNode v = (TestCaseValueNode)expected.getChildAt(i);
            String a = actual.remove(v.getName());
            String e = v.getValue() == null ? "" : v.getValue();
            if (!e.equals(a))
                results.addItem(4, StatusItemImpl.CODE_TEST_FAILED, null, 2).addNode(v)
                    .addDescription(DescriptionItemImpl.REASON_EXPECTED, v.getName(), e)
                    .addDescription(DescriptionItemImpl.REASON_VALUE, v.getName(), a);
        }
        for (Map.Entry<String, String> a : actual.entrySet())
            results.addItem(4, StatusItemImpl.CODE_TEST_FAILED, null, 2).addNode(this)
                .addDescription(DescriptionItemImpl.REASON_VALUE, a.getKey(), a.getValue());
        return results;
    }

    /** True for the inputs (264) of a test case and the values under them. */
    public boolean isInput()
    {
        for (BaseNode n = this; n != null; n = n.getParentBaseNode()) {
            if (n.getTypeNumber() == 264)
                return true;
        }
        return false;
    }
}
