package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * Aggregate/Concat: The values of every iteration joined with the separator.
 */
public class AgConcatNode extends FuncNode
{
    public AgConcatNode()
    {
        setArgNames("Values");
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
