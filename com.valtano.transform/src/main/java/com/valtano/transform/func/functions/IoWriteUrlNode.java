/*
 * A write node with a target URL string, null until set, and an append flag that starts false
 * until set; it shares its parent's static default-writer factory.
 */
package com.valtano.transform.func.functions;

/**
 * IO/WriteUrl: Writes the value to a URL.
 */
public class IoWriteUrlNode extends IoWriteNode
{
    public IoWriteUrlNode()
    {
        // One argument label, the value to write.
        setArgNames("Value");
    }

    protected String _url;

    public String getUrl()
    {
        return _url;
    }

    public void setUrl(String url)
    {
        _url = url;
    }

    protected boolean _append;

    public boolean isAppend()
    {
        return _append;
    }

    public void setAppend(boolean append)
    {
        _append = append;
    }
}
