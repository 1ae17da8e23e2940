package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: value, ignoreCase.
 */
public class ContainsNodeForm extends FuncNodeForm
{
    public ContainsNodeForm()
    {
        super("value", 1, "ignoreCase", 6);
    }
}
