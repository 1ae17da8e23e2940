package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: field.
 */
public class AddToDateTimeNodeForm extends FuncNodeForm
{
    public AddToDateTimeNodeForm()
    {
        super("field", 1);
    }
}
