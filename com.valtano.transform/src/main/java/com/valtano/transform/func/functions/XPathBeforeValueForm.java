package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: value.
 */
public class XPathBeforeValueForm extends FuncNodeForm
{
    public XPathBeforeValueForm()
    {
        super("value", 1);
    }
}
