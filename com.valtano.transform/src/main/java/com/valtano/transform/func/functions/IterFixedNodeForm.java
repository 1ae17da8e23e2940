package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: count.
 */
public class IterFixedNodeForm extends FuncNodeForm
{
    public IterFixedNodeForm()
    {
        super("count", 5);
    }
}
