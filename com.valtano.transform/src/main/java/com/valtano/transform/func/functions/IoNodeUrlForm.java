package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: url.
 */
public class IoNodeUrlForm extends FuncNodeForm
{
    public IoNodeUrlForm()
    {
        super("url", 1);
    }
}
