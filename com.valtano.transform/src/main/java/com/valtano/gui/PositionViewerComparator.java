package com.valtano.gui;

import java.util.ArrayList;
import java.util.List;

import com.valtano.base.BaseNode;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Orders resources and nodes by where they are: by file path, and the nodes of one file in the
 * order of their tree (parents before their children).
 */
public class PositionViewerComparator extends ViewerComparator
{
    @Override
    public int compare(Viewer viewer, Object e1, Object e2)
    {
        String p1 = path(e1), p2 = path(e2);
        if (p1 == null || p2 == null)
            return p1 != null ? -1 : p2 != null ? 1 : super.compare(viewer, e1, e2);
        int c = p1.compareTo(p2);
        boolean n1 = e1 instanceof BaseNode, n2 = e2 instanceof BaseNode;
        if (c != 0 || !n1 || !n2)
            return c != 0 ? c : n1 == n2 ? 0 : n1 ? 1 : -1; // a file before its nodes
        List<Integer> i1 = position((BaseNode)e1), i2 = position((BaseNode)e2);
        for (int i = 0; i < Math.min(i1.size(), i2.size()); i++) {
            if (!i1.get(i).equals(i2.get(i)))
                return i1.get(i) - i2.get(i);
        }
        return i1.size() - i2.size();
    }

    protected static String path(Object o)
    {
        IResource r = o instanceof IResource ? (IResource)o
                : o instanceof BaseNode ? ((BaseNode)o).getResource() : null;
        return r == null ? null : r.getFullPath().toString();
    }

    /** The child indexes from the root down to node. */
    protected static List<Integer> position(BaseNode node)
    {
        List<Integer> l = new ArrayList<>();
        for (BaseNode n = node, p; (p = n.getParentBaseNode()) != null; n = p) {
            int i = 0;
            while (i < p.getChildCount() && p.getChildAt(i) != n)
                i++;
            l.add(0, i);
        }
        return l;
    }
}
