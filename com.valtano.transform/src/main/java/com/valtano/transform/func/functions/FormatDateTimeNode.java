package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * DateTime/Format: A date-time written as text by the pattern.
 */
public class FormatDateTimeNode extends FuncNode
{
    public FormatDateTimeNode()
    {
        setArgNames("Date");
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
