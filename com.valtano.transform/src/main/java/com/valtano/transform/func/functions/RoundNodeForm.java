package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: decimals.
 */
public class RoundNodeForm extends FuncNodeForm
{
    public RoundNodeForm()
    {
        super("decimals", 5);
    }
}
