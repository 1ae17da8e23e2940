package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: search, replacement, regex.
 */
public class ReplaceNodeForm extends FuncNodeForm
{
    public ReplaceNodeForm()
    {
        super("search", 1, "replacement", 1, "regex", 6);
    }
}
