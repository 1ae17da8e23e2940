package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: value.
 */
public class ConstNodeForm extends FuncNodeForm
{
    public ConstNodeForm()
    {
        super("value", 1);
    }
}
