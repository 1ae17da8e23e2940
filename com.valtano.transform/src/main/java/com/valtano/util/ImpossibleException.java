package com.valtano.util;

/**
 * Thrown by {@link Util#impossible} when the program reaches a state that should never happen.
 */
public class ImpossibleException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public ImpossibleException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
