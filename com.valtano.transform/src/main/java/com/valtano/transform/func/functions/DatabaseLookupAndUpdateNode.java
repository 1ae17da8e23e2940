/*
 * Adds a column name and a where string to the inherited table string; the parent splits that
 * string at its first ".xml." into database path and table name, and both settings stay null until
 * set.
 */
package com.valtano.transform.func.functions;

/**
 * Database/LookupAndUpdate: Looks a value up in a database table and updates it.
 */
public class DatabaseLookupAndUpdateNode extends DatabaseTableNode
{
    public DatabaseLookupAndUpdateNode()
    {
        // Labels two arguments, key before value.
        setArgNames("Key", "Value");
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
