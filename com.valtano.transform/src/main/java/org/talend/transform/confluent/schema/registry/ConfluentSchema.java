package org.talend.transform.confluent.schema.registry;

/**
 * One version of a subject's schema in a Confluent schema registry.
 */
public class ConfluentSchema
{
    protected final String _subject;
    protected final int    _version;
    protected final int    _id;
    protected final String _schema;

    public ConfluentSchema(String subject, int version, int id, String schema)
    {
        _subject = subject;
        _version = version;
        _id = id;
        _schema = schema;
    }

    public String getSubject()
    {
        return _subject;
    }

    public int getVersion()
    {
        return _version;
    }

    /** The registry-wide id of the schema text. */
    public int getId()
    {
        return _id;
    }

    /** The schema (Avro JSON text). */
    public String getSchema()
    {
        return _schema;
    }
}
