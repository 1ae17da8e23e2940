package org.talend.transform.avro.flattener;

import org.apache.avro.Schema;
import org.talend.transform.avro.flattener.model.REMBuilder;

/** Tells whether a schema is already flat. */
public class FlatVerif
{
    /** True for a record whose fields are all primitives (optional or not). */
    public boolean verifFlat(Schema schema)
    {
        return schema.getType() == Schema.Type.RECORD
            && schema.getFields().stream().allMatch(f -> REMBuilder.isPrimitive(REMBuilder.nonNull(f.schema())));
    }
}
