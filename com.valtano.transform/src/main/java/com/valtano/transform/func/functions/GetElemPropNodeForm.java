package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: propertyName.
 */
public class GetElemPropNodeForm extends FuncNodeForm
{
    public GetElemPropNodeForm()
    {
        super("propertyName", 1);
    }
}
