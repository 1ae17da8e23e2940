package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: column.
 */
public class DatabaseColumnNodeForm extends FuncNodeForm
{
    public DatabaseColumnNodeForm()
    {
        super("column", 1);
    }
}
