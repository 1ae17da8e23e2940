package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: url, append.
 */
public class IoNodeWriteUrlForm extends FuncNodeForm
{
    public IoNodeWriteUrlForm()
    {
        super("url", 1, "append", 6);
    }
}
