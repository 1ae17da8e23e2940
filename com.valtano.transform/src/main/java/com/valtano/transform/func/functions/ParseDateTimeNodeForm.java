package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: pattern.
 */
public class ParseDateTimeNodeForm extends FuncNodeForm
{
    public ParseDateTimeNodeForm()
    {
        super("pattern", 1);
    }
}
