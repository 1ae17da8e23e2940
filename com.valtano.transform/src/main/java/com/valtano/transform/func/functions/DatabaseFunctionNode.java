/*
 * Function node holding two unchecked string settings, the database and the function name, which
 * stay null until their setters run.
 */
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * Database/Function: Calls a database function.
 */
public class DatabaseFunctionNode extends FuncNode
{
    public DatabaseFunctionNode()
    {
        // Gives the node its single argument label at construction, before any setting is made.
        setArgNames("Arguments...");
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

    protected String _functionName;

    public String getFunctionName()
    {
        return _functionName;
    }

    public void setFunctionName(String functionName)
    {
        _functionName = functionName;
    }
}
