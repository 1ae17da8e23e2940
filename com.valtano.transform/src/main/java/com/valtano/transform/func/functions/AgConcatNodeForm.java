package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: separator.
 */
public class AgConcatNodeForm extends FuncNodeForm
{
    public AgConcatNodeForm()
    {
        super("separator", 1);
    }
}
