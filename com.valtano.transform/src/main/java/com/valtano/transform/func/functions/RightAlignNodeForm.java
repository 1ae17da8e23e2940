package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: length, padChar.
 */
public class RightAlignNodeForm extends FuncNodeForm
{
    public RightAlignNodeForm()
    {
        super("length", 5, "padChar", 1);
    }
}
