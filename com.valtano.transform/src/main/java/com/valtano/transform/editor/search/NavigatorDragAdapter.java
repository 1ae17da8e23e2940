/*
 * Drag source that exports workspace resources. getResources maps the viewer's current selection
 * to distinct resources, dragStart allows a drag only when there is at least one, and dragSetData
 * computes them again for ResourceTransfer at drop time.
 */
package com.valtano.transform.editor.search;

import com.valtano.base.BaseNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.ui.part.ResourceTransfer;

/**
 * Drags the files of the selected search results (a node gives the file of its main node).
 */
public class NavigatorDragAdapter extends DragSourceAdapter
{
    protected StructuredViewer _viewer;

    public NavigatorDragAdapter(StructuredViewer viewer)
    {
        _viewer = viewer;
    }

    protected IResource[] getResources()
    {
        List<IResource> list = new ArrayList<>();
        for (Object o : ((IStructuredSelection)_viewer.getSelection()).toList()) {
            IResource r = null;
            if (o instanceof IResource) {
                r = (IResource)o;
            }
            else if (o instanceof BaseNode && ((BaseNode)o).getMainNode() != null) {
                r = ((BaseNode)o).getMainNode().getResource();
            }
            // Several nodes of one file give that file once.
            if (r != null && !list.contains(r)) {
                list.add(r);
            }
        }
        return list.toArray(new IResource[0]);
    }

    @Override
    public void dragStart(DragSourceEvent event)
    {
        // An empty result cancels the drag, so selections that resolve to no file cannot be
        // dragged.
        event.doit = getResources().length > 0;
    }

    @Override
    public void dragSetData(DragSourceEvent event)
    {
        if (ResourceTransfer.getInstance().isSupportedType(event.dataType)) {
            event.data = getResources();
        }
    }
}
