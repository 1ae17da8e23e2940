package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: table, columnName, whereString.
 */
public class DatabaseLookupNodeForm extends FuncNodeForm
{
    public DatabaseLookupNodeForm()
    {
        super("table", 1, "columnName", 1, "whereString", 4);
    }
}
