/*
 * Function node with two independent string settings, a where string and a full query string, both
 * null until set; nothing here chooses between them or checks that only one is given.
 */
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * Database/Select: The rows of a query.
 */
public class DatabaseSelectNode extends FuncNode
{
    protected String _whereString;

    public String getWhereString()
    {
        return _whereString;
    }

    public void setWhereString(String whereString)
    {
        _whereString = whereString;
    }

    protected String _queryString;

    public String getQueryString()
    {
        return _queryString;
    }

    public void setQueryString(String queryString)
    {
        _queryString = queryString;
    }
}
