/*
 * Pairs a unique column name with the model node of the primitive it holds and, when limited
 * repeatables surround it, the occurrence of each. The type, doc and paths are read from the
 * source node on each call.
 */
package org.talend.transform.avro.flattener.schema;

import org.apache.avro.Schema;
import org.talend.transform.avro.flattener.model.REMNode;

/** A column of the flattened schema: one primitive of the input, in one occurrence context. */
public class Column
{
    protected final String           _name;
    protected final REMNode          _source;
    protected final MaxOccursContext _context;

    public Column(String name, REMNode source, MaxOccursContext context)
    {
        _name = name;
        _source = source;
        _context = context;
    }

    public String getName()
    {
        return _name;
    }

    public Schema getType()
    {
        // The type is shared by every occurrence column of the same primitive.
        return _source.getPrimitiveSchema();
    }

    public String getDoc()
    {
        return _source.getDoc();
    }

    public REMNode getSource()
    {
        return _source;
    }

    public String getSourceOriginalPath()
    {
        return _source.getOriginalPath();
    }

    public String getSourceAvroLoc()
    {
        return _source.getAvroLoc();
    }

    public boolean hasMaxOccursContext()
    {
        // False when no repeatable outside the pivot encloses the source.
        return _context != null;
    }

    public MaxOccursContext getMaxOccursContext()
    {
        return _context;
    }
}
