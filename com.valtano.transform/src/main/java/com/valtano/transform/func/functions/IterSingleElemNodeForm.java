package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: index.
 */
public class IterSingleElemNodeForm extends FuncNodeForm
{
    public IterSingleElemNodeForm()
    {
        super("index", 5);
    }
}
