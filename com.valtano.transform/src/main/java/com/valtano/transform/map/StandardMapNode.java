package com.valtano.transform.map;

import java.util.List;

import com.valtano.base.TreeActionComposite;

/**
 * A map that can inherit from other maps: each MapRefNode under its map reference header names a
 * parent map and the input and output elements of this map where the parent's trees attach.
 */
public interface StandardMapNode extends MapNode
{
    List<MapRefNode> getMapRefs();

    /**
     * Inherits from parent, whose input and output roots attach at inputElem and outputElem; the
     * elements below outputElem take the parent's expressions. Added to action.
     */
    void addParentMap(StandardMapNode parent, MapElemNode inputElem, MapElemNode outputElem,
                      TreeActionComposite action);

    /**
     * Makes this map the reverse of parent: its input is parent's output structure and the
     * reverse of parent's element-to-element mappings becomes its expressions. Added to action.
     */
    void addReverseParentMap(StandardMapNode parent, TreeActionComposite action);
}
