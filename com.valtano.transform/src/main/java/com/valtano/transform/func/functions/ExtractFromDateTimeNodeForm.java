package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: field.
 */
public class ExtractFromDateTimeNodeForm extends FuncNodeForm
{
    public ExtractFromDateTimeNodeForm()
    {
        super("field", 1);
    }
}
