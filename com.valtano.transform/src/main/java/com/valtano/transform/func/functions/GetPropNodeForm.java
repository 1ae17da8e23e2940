package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: propertyName.
 */
public class GetPropNodeForm extends FuncNodeForm
{
    public GetPropNodeForm()
    {
        super("propertyName", 1);
    }
}
