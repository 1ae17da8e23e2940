/*
 * Masking/RemoveFirstChars node: one String argument plus an int count property, kept as a plain
 * field with a getter and setter.
 */
package com.valtano.transform.func.functions.masking;

import com.valtano.transform.func.FuncNode;

/**
 * Masking/RemoveFirstChars: The string without its first count characters.
 */
public class RemoveFirstCharsNode extends FuncNode
{
    public RemoveFirstCharsNode()
    {
        setArgNames("String");
    }

    /**
     * Zero until setCount is called; there is no range check, so a negative value is stored as
     * given.
     */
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
