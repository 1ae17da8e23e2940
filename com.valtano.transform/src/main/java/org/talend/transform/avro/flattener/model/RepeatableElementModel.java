package org.talend.transform.avro.flattener.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The repeatable elements of a schema with the pivot: the repeatable element whose occurrences
 * become rows. The pivot and its ancestors are "in pivot"; other repeatables give columns.
 */
public class RepeatableElementModel
{
    protected final REMNode _root;
    protected REMNode       _pivot;
    protected REMNode       _referencePivot;

    public RepeatableElementModel(REMNode root)
    {
        _root = root;
    }

    public REMNode getRoot()
    {
        return _root;
    }

    public boolean hasPivot()
    {
        return _pivot != null;
    }

    public REMNode getPivot()
    {
        return _pivot;
    }

    /** Makes pivot (null for none) the pivot and marks it and its ancestors in pivot. */
    public void setPivot(REMNode pivot)
    {
        for (REMNode n : getNodes())
            n.setInPivot(false);
        _pivot = pivot;
        for (REMNode n = pivot; n != null; n = n.getParent())
            n.setInPivot(true);
    }

    public boolean hasReferencePivot()
    {
        return _referencePivot != null;
    }

    /** The pivot chosen by PivotSelector. */
    public REMNode getReferencePivot()
    {
        return _referencePivot;
    }

    public void setReferencePivot(REMNode pivot)
    {
        _referencePivot = pivot;
    }

    /** The node with an original path like "order/line"; "" is the root. */
    public REMNode findNodeWithPath(String path)
    {
        REMNode n = _root;
        for (String seg : path.split("/")) {
            if (seg.isEmpty())
                continue;
            REMNode found = null;
            for (int i = 0; found == null && i < n.getChildrenSize(); i++) {
                if (n.getChild(i).getRelativeOriginalPath().equals(seg))
                    found = n.getChild(i);
            }
            if (found == null)
                return null;
            n = found;
        }
        return n;
    }

    /** All nodes, parents first. */
    public List<REMNode> getNodes()
    {
        List<REMNode> l = new ArrayList<>();
        _root.collect(l);
        return l;
    }
}
