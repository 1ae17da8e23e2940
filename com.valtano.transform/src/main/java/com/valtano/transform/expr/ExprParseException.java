package com.valtano.transform.expr;

/**
 * Expression text that cannot be parsed; the position is the offset of the error in the text.
 */
public class ExprParseException extends Exception
{
    protected final int _position;

    public ExprParseException(String message, int position)
    {
        super(message + " (at " + position + ")");
        _position = position;
    }

    public int getPosition()
    {
        return _position;
    }
}
