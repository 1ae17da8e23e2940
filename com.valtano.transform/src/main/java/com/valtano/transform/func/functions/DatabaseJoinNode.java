package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * Database/Join: joins the rows of the current database loop with another table.
 */
public class DatabaseJoinNode extends FuncNode
{
    /** Label and value pairs of the join types. */
    public static final Object[] JOIN_TYPES = { "Inner join", 0, "Left outer join", 1, "Right outer join", 2 };

    protected int    _joinType;
    protected String _whereString;

    public int getJoinType()
    {
        return _joinType;
    }

    public void setJoinType(int joinType)
    {
        _joinType = joinType;
    }

    public String getWhereString()
    {
        return _whereString;
    }

    public void setWhereString(String whereString)
    {
        _whereString = whereString;
    }
}
