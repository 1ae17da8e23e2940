package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: database, functionName.
 */
public class DatabaseFunctionNodeForm extends FuncNodeForm
{
    public DatabaseFunctionNodeForm()
    {
        super("database", 1, "functionName", 1);
    }
}
