package com.valtano.transform.testsuite;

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

    public String toString()
    {
        return getName() + " = " + (_value == null ? "" : _value);
    }
}
