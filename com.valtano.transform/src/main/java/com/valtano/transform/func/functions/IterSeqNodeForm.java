package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: start, end.
 */
public class IterSeqNodeForm extends FuncNodeForm
{
    public IterSeqNodeForm()
    {
        super("start", 5, "end", 5);
    }
}
