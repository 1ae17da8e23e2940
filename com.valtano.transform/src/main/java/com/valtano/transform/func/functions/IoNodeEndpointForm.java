package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: endpoint.
 */
public class IoNodeEndpointForm extends FuncNodeForm
{
    public IoNodeEndpointForm()
    {
        super("endpoint", 1);
    }
}
