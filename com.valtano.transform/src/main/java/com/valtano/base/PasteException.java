package com.valtano.base;

/**
 * Refusal of a paste, drop or create. Unchecked, so it passes through GUI callbacks.
 */
public class PasteException extends RuntimeException
{
    protected boolean _showUser;

    /** A refusal whose message is meant for the user. */
    public PasteException(String message)
    {
        this(message, true);
    }

    public PasteException(String message, boolean showUser)
    {
        super(message);
        _showUser = showUser;
    }

    /** True when the message should be shown to the user rather than silently ignored. */
    public boolean isShowUser()
    {
        return _showUser;
    }
}
