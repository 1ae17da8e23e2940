package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: columnName.
 */
public class DatabaseColumnNodeForm extends FuncNodeForm
{
    public DatabaseColumnNodeForm()
    {
        super("columnName", 1);
    }
}
