package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * Database/Column: A column of the current database row.
 */
public class DatabaseColumnNode extends FuncNode
{
    protected String _columnName;

    public String getColumnName()
    {
        return _columnName;
    }

    public void setColumnName(String columnName)
    {
        _columnName = columnName;
    }
}
