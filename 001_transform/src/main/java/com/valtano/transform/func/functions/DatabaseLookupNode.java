package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * Database/Lookup: Looks a value up in a database table.
 */
public class DatabaseLookupNode extends FuncNode
{
    public DatabaseLookupNode()
    {
        setArgNames("Key");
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
