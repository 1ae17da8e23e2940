/*
 * Function node with one int setting, the count, which starts at zero and is stored without
 * checks, negative values included.
 */
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * Iteration/Fixed: Iterates count times.
 */
public class IterFixedNode extends FuncNode
{
    protected int _count;

    public int getCount()
    {
        return _count;
    }

    public void setCount(int count)
    {
        _count = count;
    }
}
