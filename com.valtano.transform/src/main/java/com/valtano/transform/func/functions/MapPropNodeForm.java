package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: propertyName, value.
 */
public class MapPropNodeForm extends FuncNodeForm
{
    public MapPropNodeForm()
    {
        super("propertyName", 1, "value", 1);
    }
}
