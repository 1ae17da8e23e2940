package com.valtano.transform.doc;

import java.util.List;

import com.valtano.base.BaseMainNode;
import com.valtano.transform.struct.RepNode;

/**
 * A main node (structure or map) that keeps references to sample documents.
 */
public interface DocRefHolder extends BaseMainNode
{
    /** The document references of a type (1 input, 5 output). */
    List<DocRefNode> getDocRefs(int docType);

    /** The representation documents of docRef are read or written with. */
    RepNode getDefaultRep(DocRefNode docRef);
}
