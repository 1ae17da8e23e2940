/*
 * Holds a column name and a where string over the inherited table string, both null until set; the
 * parent derives the database path and table name from that table string.
 */
package com.valtano.transform.func.functions;

/**
 * Database/Lookup: Looks a value up in a database table.
 */
public class DatabaseLookupNode extends DatabaseTableNode
{
    public DatabaseLookupNode()
    {
        // One argument label only, the key; unlike the lookup-and-update node no value argument is
        // declared.
        setArgNames("Key");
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
