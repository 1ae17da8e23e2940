/*
 * Holds the root name, the row name, the pivot and the ordered columns of a flattened schema.
 * AvroFlattener fills it in walk order, and buildSchema turns it into the root record and row
 * fields.
 */
package org.talend.transform.avro.flattener.schema;

import java.util.ArrayList;
import java.util.List;

import org.talend.transform.avro.flattener.model.REMNode;

/** The flat result: a root holding repeating rows of columns. */
public class FlattenedSchemaModel
{
    protected final String       _name;
    protected final String       _rowName;
    protected final REMNode      _pivot;
    protected final List<Column> _columns = new ArrayList<>();

    public FlattenedSchemaModel(String name, String rowName, REMNode pivot)
    {
        _name = name;
        _rowName = rowName;
        _pivot = pivot;
    }

    public String getName()
    {
        return _name;
    }

    public String getRootName()
    {
        // The root record is named by the model name, so this returns the same value as getName.
        return _name;
    }

    public String getRowName()
    {
        return _rowName;
    }

    /** The repeatable input element giving the rows, null for a single row. */
    public REMNode getPivot()
    {
        return _pivot;
    }

    public boolean isEmpty()
    {
        return _columns.isEmpty();
    }

    public int getSize()
    {
        return _columns.size();
    }

    public Column getColumn(int index)
    {
        return _columns.get(index);
    }

    public void addColumn(Column column)
    {
        // Columns keep insertion order, which becomes the order of the row record's fields.
        _columns.add(column);
    }
}
