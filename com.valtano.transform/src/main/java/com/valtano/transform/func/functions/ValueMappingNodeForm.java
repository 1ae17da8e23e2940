package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function (no properties).
 */
public class ValueMappingNodeForm extends FuncNodeForm
{
    public ValueMappingNodeForm()
    {
        super();
    }
}
