package com.valtano.transform.func.functions.masking;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: maskChar.
 */
public class DataMaskingNodeForm extends FuncNodeForm
{
    public DataMaskingNodeForm()
    {
        super("maskChar", 1);
    }
}
