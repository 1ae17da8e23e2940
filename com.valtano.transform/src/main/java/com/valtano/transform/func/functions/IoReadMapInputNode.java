/*
 * Function node holding an offset and a length as ints that start at zero and are stored without
 * range checks; no argument labels are declared.
 */
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * IO/ReadMapInput: Reads a part of the map input.
 */
public class IoReadMapInputNode extends FuncNode
{
    protected int _offset;

    public int getOffset()
    {
        return _offset;
    }

    public void setOffset(int offset)
    {
        _offset = offset;
    }

    protected int _length;

    public int getLength()
    {
        return _length;
    }

    public void setLength(int length)
    {
        _length = length;
    }
}
