package com.valtano.transform;

import com.valtano.base.BaseNode;
import com.valtano.base.NodeLocationCache;
import com.valtano.base.NodeLocationCache.Location;
import com.valtano.transform.runtime.MapExecutionContextInternal;
import com.valtano.transform.runtime.rep.DataNode;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;

/**
 * The last stage of a "show document" run: records where each element of the structure was found
 * in the sample document (1-based line and column, or byte offsets for binary representations).
 */
public class DocumentLocatorReader
{
    protected final StructNode                _struct;
    protected final NodeLocationCache         _cache;
    protected MapExecutionContextInternal     _ec;

    public DocumentLocatorReader(StructNode struct, NodeLocationCache cache)
    {
        _struct = struct;
        _cache = cache;
    }

    public void setExecutionContext(MapExecutionContextInternal ec)
    {
        _ec = ec;
    }

    /** Records the locations of the nodes of a document read for the structure. */
    public void recordLocations(DataNode doc)
    {
        RepNode rep = _struct.getEffectiveRep();
        record(doc, rep != null && rep.isUseBinaryStream());
    }

    protected void record(DataNode n, boolean bytes)
    {
        if (n._info != null && n._info._node instanceof BaseNode)
        {
            Location start = null, end = null;
            if (bytes && n._offset >= 0)
            {
                start = Location.byteLocation((int)n._offset);
                end = Location.byteLocation((int)Math.max(n._offset, n._endOffset));
            }
            else if (n._line > 0)
            {
                start = Location.lineLocation(n._line, Math.max(n._column, 1));
                if (n._endLine > 0)
                    end = Location.lineLocation(n._endLine, Math.max(n._endColumn, 1));
                else if (n._endOffset > n._offset && n._offset >= 0)
                    end = Location.lineLocation(n._line, Math.max(n._column, 1) + (int)(n._endOffset - n._offset));
                else
                    end = start;
            }
            if (start != null)
                _cache.addLocation((BaseNode)n._info._node, start, end);
        }
        for (DataNode c : n._children)
            record(c, bytes);
    }
}
