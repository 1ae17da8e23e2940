package com.valtano.transform.runtime;

import com.valtano.base.BaseNode;
import com.valtano.transform.expr.ExprHolderNode;

/**
 * An element the runtime reads or writes: a structure element (ElemNode) or a map element
 * (MapElemNode), with its expression slots.
 */
public interface RuntimeElemNode extends ExprHolderNode
{
    /** The header node holding the representations of the element's structure. */
    BaseNode getEffectiveRepHeader();
}
