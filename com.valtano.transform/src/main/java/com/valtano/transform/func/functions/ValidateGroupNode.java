/*
 * Holds the setup of a function node whose one argument name, Values..., marks a repeated
 * argument, plus a message and an integer severity.
 */
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * Validation/Group: Reports the message when any of the values is false.
 */
public class ValidateGroupNode extends FuncNode
{
    public ValidateGroupNode()
    {
        setArgNames("Values...");
    }

    protected String _message;

    public String getMessage()
    {
        return _message;
    }

    public void setMessage(String message)
    {
        _message = message;
    }

    /**
     * Defaults to 0; the setter takes any int and checks no range.
     */
    protected int _severity;

    public int getSeverity()
    {
        return _severity;
    }

    public void setSeverity(int severity)
    {
        _severity = severity;
    }
}
