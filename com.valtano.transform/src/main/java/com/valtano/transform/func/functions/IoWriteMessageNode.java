/*
 * A write node, sharing its parent's static factory for the default writer, that adds an endpoint
 * and a message type, both unchecked strings that stay null until set.
 */
package com.valtano.transform.func.functions;

/**
 * IO/WriteMessage: Writes the value as a message to an endpoint.
 */
public class IoWriteMessageNode extends IoWriteNode
{
    public IoWriteMessageNode()
    {
        // One argument label, the value to write.
        setArgNames("Value");
    }

    protected String _endpoint;

    public String getEndpoint()
    {
        return _endpoint;
    }

    public void setEndpoint(String endpoint)
    {
        _endpoint = endpoint;
    }

    protected String _messageType;

    public String getMessageType()
    {
        return _messageType;
    }

    public void setMessageType(String messageType)
    {
        _messageType = messageType;
    }
}
