package com.valtano.transform.func.functions;

/**
 * IO/WriteMapOutput: Writes the value into a part of the map output.
 */
public class IoWriteMapOutputNode extends IoWriteNode
{
    public IoWriteMapOutputNode()
    {
        setArgNames("Value");
    }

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
