package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: variableName.
 */
public class GetContextVariableNodeForm extends FuncNodeForm
{
    public GetContextVariableNodeForm()
    {
        super("variableName", 1);
    }
}
