package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * IO/ReadUrl: Reads a document from a URL.
 */
public class IoReadUrlNode extends FuncNode
{
    protected String _url;

    public String getUrl()
    {
        return _url;
    }

    public void setUrl(String url)
    {
        _url = url;
    }
}
