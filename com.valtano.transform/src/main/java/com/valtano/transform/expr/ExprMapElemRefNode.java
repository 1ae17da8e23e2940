package com.valtano.transform.expr;

import com.valtano.transform.map.MapElemNode;

/**
 * A reference to a map element (type 231); its text is "in:path" or "out:path".
 */
public class ExprMapElemRefNode extends ExprRefCommonNode
{
    public MapElemNode getMapElem()
    {
        ExprHolderNode n = getReferencedNode();
        return n instanceof MapElemNode ? (MapElemNode)n : null;
    }
}
