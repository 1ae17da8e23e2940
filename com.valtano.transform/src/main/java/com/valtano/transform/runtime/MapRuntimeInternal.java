package com.valtano.transform.runtime;

import com.valtano.transform.map.MapNode;

/**
 * The runtime of a map.
 */
public interface MapRuntimeInternal extends MapOrStructRuntimeInternal
{
    MapNode getMapNode();

    /** The output is checked against the output structure. */
    boolean isUseOutputValidation();
}
