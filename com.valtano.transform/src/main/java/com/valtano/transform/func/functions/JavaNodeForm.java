package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: className, methodName.
 */
public class JavaNodeForm extends FuncNodeForm
{
    public JavaNodeForm()
    {
        super("className", 1, "methodName", 1);
    }
}
