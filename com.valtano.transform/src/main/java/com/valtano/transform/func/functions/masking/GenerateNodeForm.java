package com.valtano.transform.func.functions.masking;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: pattern.
 */
public class GenerateNodeForm extends FuncNodeForm
{
    public GenerateNodeForm()
    {
        super("pattern", 1);
    }
}
