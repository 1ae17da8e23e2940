package com.valtano.transform;

import com.valtano.base.BaseNode;

/**
 * A main node that keeps sample documents (structures and maps).
 */
public interface TransformMainNode
{
    /**
     * True when root, the root element of a document reference, is read or written through an
     * I/O expression of its own (the whole sample document goes through it).
     */
    boolean isNeedsRootIoExpr(BaseNode root);
}
