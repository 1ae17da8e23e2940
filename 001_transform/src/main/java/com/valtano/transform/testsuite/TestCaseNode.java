package com.valtano.transform.testsuite;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseNodeImpl;
import com.valtano.transform.expr.ExprHolderNode;

/**
 * The test cases of an output map element. Type 263 is the root (one per element), 262 one test
 * case, whose children are its inputs (264) and expected outputs (265), each a list of
 * TestCaseValueNodes.
 */
public class TestCaseNode extends BaseNodeImpl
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
}
