package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * DateTime/Parse: A date-time read from text by the pattern.
 */
public class ParseDateTimeNode extends FuncNode
{
    public ParseDateTimeNode()
    {
        setArgNames("Text");
    }

    protected String _pattern;

    public String getPattern()
    {
        return _pattern;
    }

    public void setPattern(String pattern)
    {
        _pattern = pattern;
    }
}
