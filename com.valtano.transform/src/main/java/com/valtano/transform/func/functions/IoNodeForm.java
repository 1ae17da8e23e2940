package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: structure.
 */
public class IoNodeForm extends FuncNodeForm
{
    public IoNodeForm()
    {
        super("structure", 1);
    }
}
