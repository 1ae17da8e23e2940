package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: mapPath.
 */
public class ExecuteMapNodeForm extends FuncNodeForm
{
    public ExecuteMapNodeForm()
    {
        super("mapPath", 1);
    }
}
