/*
 * Function node holding start and end as ints, both zero until set; nothing here checks that start
 * is not greater than end.
 */
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * Iteration/Sequence: Iterates over the numbers from start to end.
 */
public class IterSeqNode extends FuncNode
{
    protected int _start;

    public int getStart()
    {
        return _start;
    }

    public void setStart(int start)
    {
        _start = start;
    }

    protected int _end;

    public int getEnd()
    {
        return _end;
    }

    public void setEnd(int end)
    {
        _end = end;
    }
}
