/*
 * Declares General/Constant; without setArgNames it keeps the empty argument list, and value is
 * its only call property.
 */
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * General/Constant: A constant value.
 */
public class ConstNode extends FuncNode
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
}
