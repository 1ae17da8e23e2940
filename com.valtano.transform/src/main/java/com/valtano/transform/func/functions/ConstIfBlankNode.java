package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * General/ConstantIfBlank: The argument, or the constant value when the argument is blank.
 */
public class ConstIfBlankNode extends FuncNode
{
    public ConstIfBlankNode()
    {
        setArgNames("Value");
    }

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
