package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: endpoint, messageType.
 */
public class IoWriteMessageNodeForm extends FuncNodeForm
{
    public IoWriteMessageNodeForm()
    {
        super("endpoint", 1, "messageType", 1);
    }
}
