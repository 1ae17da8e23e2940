package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: value.
 */
public class XPathAfterValueForm extends FuncNodeForm
{
    public XPathAfterValueForm()
    {
        super("value", 1);
    }
}
