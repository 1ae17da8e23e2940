package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: propertyName.
 */
public class SetElemPropNodeForm extends FuncNodeForm
{
    public SetElemPropNodeForm()
    {
        super("propertyName", 1);
    }
}
