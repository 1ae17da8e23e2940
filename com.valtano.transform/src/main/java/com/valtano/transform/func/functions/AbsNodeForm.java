package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function (no properties).
 */
public class AbsNodeForm extends FuncNodeForm
{
    public AbsNodeForm()
    {
        super();
    }
}
