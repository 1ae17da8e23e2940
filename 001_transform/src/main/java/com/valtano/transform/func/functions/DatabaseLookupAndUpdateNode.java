package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * Database/LookupAndUpdate: Looks a value up in a database table and updates it.
 */
public class DatabaseLookupAndUpdateNode extends FuncNode
{
    public DatabaseLookupAndUpdateNode()
    {
        setArgNames("Key", "Value");
    }

    protected String _database;

    public String getDatabase()
    {
        return _database;
    }

    public void setDatabase(String database)
    {
        _database = database;
    }

    protected String _tableName;

    public String getTableName()
    {
        return _tableName;
    }

    public void setTableName(String tableName)
    {
        _tableName = tableName;
    }

    protected String _columnName;

    public String getColumnName()
    {
        return _columnName;
    }

    public void setColumnName(String columnName)
    {
        _columnName = columnName;
    }

    protected String _whereString;

    public String getWhereString()
    {
        return _whereString;
    }

    public void setWhereString(String whereString)
    {
        _whereString = whereString;
    }
}
