package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: from, to.
 */
public class TranslateNodeForm extends FuncNodeForm
{
    public TranslateNodeForm()
    {
        super("from", 1, "to", 1);
    }
}
