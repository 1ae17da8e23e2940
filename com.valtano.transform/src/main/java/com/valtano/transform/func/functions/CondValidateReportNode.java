package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * Validation/ConditionalReport: Reports the message when the condition holds and the value is false.
 */
public class CondValidateReportNode extends FuncNode
{
    public CondValidateReportNode()
    {
        setArgNames("Condition", "Value");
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
