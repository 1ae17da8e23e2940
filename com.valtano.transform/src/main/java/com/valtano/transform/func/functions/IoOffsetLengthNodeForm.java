package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: offset, length.
 */
public class IoOffsetLengthNodeForm extends FuncNodeForm
{
    public IoOffsetLengthNodeForm()
    {
        super("offset", 5, "length", 5);
    }
}
