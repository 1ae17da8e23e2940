package com.valtano.transform.testsuite;

import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNodeImpl;

/**
 * One value of a test case (type 266): its name is the identifying path of the element, value the
 * text the element has (input) or must have (expected output).
 */
public class TestCaseValueNode extends BaseNodeImpl
{
    protected String _value;

    public String getValue()
    {
        return _value;
    }

    public void setValue(String value)
    {
        _value = value;
    }

    /** The map of its test case (see TestCaseNode.getMainNode). */
    public BaseMainNode getMainNode()
    {
        return getParentBaseNode() == null ? null : getParentBaseNode().getMainNode();
    }

    public String toString()
    {
        return getName() + " = " + (_value == null ? "" : _value);
    }
}
