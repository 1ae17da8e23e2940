package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * String/Matches: True when the string matches the regular expression.
 */
public class MatchesNode extends FuncNode
{
    public MatchesNode()
    {
        setArgNames("String");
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
