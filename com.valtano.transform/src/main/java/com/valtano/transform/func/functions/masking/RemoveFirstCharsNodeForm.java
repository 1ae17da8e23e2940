package com.valtano.transform.func.functions.masking;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: count.
 */
public class RemoveFirstCharsNodeForm extends FuncNodeForm
{
    public RemoveFirstCharsNodeForm()
    {
        super("count", 5);
    }
}
