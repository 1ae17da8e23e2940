/*
 * Declares the String/Concat prototype, with separator as its only call property.
 */
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * String/Concat: The strings joined with the separator.
 */
public class ConcatNode extends FuncNode
{
    public ConcatNode()
    {
        // The "..." suffix makes isListArg true, so this argument takes a list of values.
        setArgNames("Strings...");
    }

    protected String _separator;

    public String getSeparator()
    {
        return _separator;
    }

    public void setSeparator(String separator)
    {
        _separator = separator;
    }
}
