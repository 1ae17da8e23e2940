package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * Iteration/FilterSingleIndex: Keeps only the iteration with the index (from 1).
 */
public class IterFilterSingleIndexNode extends FuncNode
{
    public IterFilterSingleIndexNode()
    {
        setArgNames("Loop");
    }

    protected int _index;

    public int getIndex()
    {
        return _index;
    }

    public void setIndex(int index)
    {
        _index = index;
    }
}
