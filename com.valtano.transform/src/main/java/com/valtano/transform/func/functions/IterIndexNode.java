package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * Iteration/Index: The index of the current iteration of the loop level up.
 */
public class IterIndexNode extends FuncNode
{
    protected int _level;

    public int getLevel()
    {
        return _level;
    }

    public void setLevel(int level)
    {
        _level = level;
    }
}
