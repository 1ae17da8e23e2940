/*
 * Declares the String/Contains prototype, which takes one "String" argument and has value and
 * ignoreCase as call properties.
 */
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * String/Contains: True when the string contains the value.
 */
public class ContainsNode extends FuncNode
{
    public ContainsNode()
    {
        setArgNames("String");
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

    /**
     * setProperty parses the text with Boolean.valueOf, so any text other than "true", in any
     * case, gives false.
     */
    protected boolean _ignoreCase;

    public boolean isIgnoreCase()
    {
        return _ignoreCase;
    }

    public void setIgnoreCase(boolean ignoreCase)
    {
        _ignoreCase = ignoreCase;
    }
}
