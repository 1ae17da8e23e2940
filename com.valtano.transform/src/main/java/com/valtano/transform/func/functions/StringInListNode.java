/*
 * Holds the setup of a one-argument function node, String, with a list text and a case flag; no
 * matching is done in this class.
 */
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * String/StringInList: True when the string is one of the comma-separated list.
 */
public class StringInListNode extends FuncNode
{
    public StringInListNode()
    {
        setArgNames("String");
    }

    /**
     * Kept as one raw string; nothing here splits it or checks it.
     */
    protected String _list;

    public String getList()
    {
        return _list;
    }

    public void setList(String list)
    {
        _list = list;
    }

    /**
     * Defaults to false until setIgnoreCase is called.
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
