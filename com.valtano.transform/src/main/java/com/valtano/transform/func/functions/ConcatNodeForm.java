package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: separator.
 */
public class ConcatNodeForm extends FuncNodeForm
{
    public ConcatNodeForm()
    {
        super("separator", 1);
    }
}
