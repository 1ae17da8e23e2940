/*
 * Function node holding the endpoint as a plain string, null until set, with no argument labels.
 */
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * IO/ReadMessage: Reads a message from an endpoint.
 */
public class IoReadMessageNode extends FuncNode
{
    protected String _endpoint;

    public String getEndpoint()
    {
        return _endpoint;
    }

    public void setEndpoint(String endpoint)
    {
        _endpoint = endpoint;
    }
}
