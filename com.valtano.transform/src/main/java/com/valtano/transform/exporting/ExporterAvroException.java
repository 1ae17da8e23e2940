package com.valtano.transform.exporting;

/**
 * A structure cannot be exported (no root element, a name or namespace Avro refuses).
 */
public class ExporterAvroException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public ExporterAvroException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
