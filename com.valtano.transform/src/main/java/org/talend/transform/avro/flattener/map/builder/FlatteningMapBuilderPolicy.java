package org.talend.transform.avro.flattener.map.builder;

import org.talend.transform.avro.flattener.schema.Column;

/** Vetoes the mapping expression of a column. */
public interface FlatteningMapBuilderPolicy
{
    boolean generateMappingExpressions(Column column);
}
