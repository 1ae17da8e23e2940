package org.talend.transform.avro.flattener.schema;

import java.util.List;

import org.talend.transform.avro.flattener.model.REMNode;

/**
 * Which occurrence of each repeatable element outside the pivot a column holds: parallel lists
 * of the elements (outermost first) and 1-based indexes.
 */
public class MaxOccursContext
{
    protected final List<REMNode> _nodes;
    protected final int[]         _indexes;

    public MaxOccursContext(List<REMNode> nodes, int[] indexes)
    {
        _nodes = nodes;
        _indexes = indexes;
    }

    public List<REMNode> getNodes()
    {
        return _nodes;
    }

    public int[] getIndexes()
    {
        return _indexes;
    }

    /** e.g. "order/line/note[2]". */
    public String toString()
    {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < _indexes.length; i++)
            b.append(i == 0 ? "" : ", ").append(_nodes.get(i).getOriginalPath()).append('[').append(_indexes[i]).append(']');
        return b.toString();
    }
}
