package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: pattern.
 */
public class FormatDateTimeNodeForm extends FuncNodeForm
{
    public FormatDateTimeNodeForm()
    {
        super("pattern", 1);
    }
}
