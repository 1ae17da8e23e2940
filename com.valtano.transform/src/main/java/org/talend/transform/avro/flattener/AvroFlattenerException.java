package org.talend.transform.avro.flattener;

/** A schema the flattener cannot handle. */
public class AvroFlattenerException extends Exception
{
    public AvroFlattenerException(String message)
    {
        super(message);
    }
}
