package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: variableName.
 */
public class VariableNodeForm extends FuncNodeForm
{
    public VariableNodeForm()
    {
        super("variableName", 1);
    }
}
