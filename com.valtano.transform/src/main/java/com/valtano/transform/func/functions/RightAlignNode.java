/*
 * Function node with a target length as int, zero until set, and the pad character kept as a
 * String, so nothing here limits it to one character; one argument label is declared.
 */
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * String/RightAlign: The string padded on the left to length.
 */
public class RightAlignNode extends FuncNode
{
    public RightAlignNode()
    {
        setArgNames("String");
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

    protected String _padChar;

    public String getPadChar()
    {
        return _padChar;
    }

    public void setPadChar(String padChar)
    {
        _padChar = padChar;
    }
}
