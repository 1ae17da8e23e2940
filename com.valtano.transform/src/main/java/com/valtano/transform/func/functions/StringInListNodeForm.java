package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: list, ignoreCase.
 */
public class StringInListNodeForm extends FuncNodeForm
{
    public StringInListNodeForm()
    {
        super("list", 1, "ignoreCase", 6);
    }
}
