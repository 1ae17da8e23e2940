package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: level.
 */
public class IterIndexNodeForm extends FuncNodeForm
{
    public IterIndexNodeForm()
    {
        super("level", 5);
    }
}
