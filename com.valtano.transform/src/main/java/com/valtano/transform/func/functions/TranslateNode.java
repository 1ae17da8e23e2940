package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * String/Translate: Replaces each character of from by the character of to at the same place.
 */
public class TranslateNode extends FuncNode
{
    public TranslateNode()
    {
        setArgNames("String");
    }

    protected String _from;

    public String getFrom()
    {
        return _from;
    }

    public void setFrom(String from)
    {
        _from = from;
    }

    protected String _to;

    public String getTo()
    {
        return _to;
    }

    public void setTo(String to)
    {
        _to = to;
    }
}
