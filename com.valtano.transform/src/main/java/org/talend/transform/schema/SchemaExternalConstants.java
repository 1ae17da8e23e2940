package org.talend.transform.schema;

/** Names shared with schemas made outside the designer. */
public class SchemaExternalConstants
{
    /** Representations a structure made from a schema can default to, with their rep type numbers. */
    public enum Representation
    {
        AVRO(179), CSV(183);

        public final int _repType;

        Representation(int repType)
        {
            _repType = repType;
        }
    }
}
