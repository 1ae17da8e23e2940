/*
 * Adds a search text field to one tree's header and, when Enter is pressed, searches that tree's
 * elements. search lists every element the viewer's filters let through, depth first from the
 * content provider's root elements. It checks them starting after the first selected element and
 * wrapping round, comparing lowercased labels from the label provider, or toString when it is not
 * an ILabelProvider. The first element whose label contains the lowercased pattern is selected and
 * revealed.
 */
package org.talend.transform.treemapper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A search field in the header of one tree: Enter selects and reveals the next element (in tree
 * order, after the current selection, wrapping round) whose label contains the text, ignoring case.
 */
public class TreeMapperSearchService
{
    private final TreeMapper _treeMapper;

    private final TreeMapper.Side _side;

    public TreeMapperSearchService(TreeMapper treeMapper, TreeMapper.Side side)
    {
        _treeMapper = treeMapper;
        _side = side;
    }

    public void createControl(Composite parent)
    {
        Text text = new Text(parent, SWT.SEARCH | SWT.ICON_SEARCH);
        GridData gd = new GridData(SWT.END, SWT.CENTER, false, false);
        gd.widthHint = 120;
        text.setLayoutData(gd);
        text.addListener(SWT.DefaultSelection, e -> search(text.getText()));
    }

    /** Returns false when no shown element matches. */
    public boolean search(String pattern)
    {
        TreeViewer viewer = _treeMapper.getTreeViewer(_side);
        // An empty pattern would match every label, so it is treated as no search at all.
        if (viewer.getInput() == null || pattern.isEmpty())
            return false;
        ITreeContentProvider provider = (ITreeContentProvider)viewer.getContentProvider();
        List<Object> elements = new ArrayList<>();
        collect(viewer, provider, viewer.getInput(), provider.getElements(viewer.getInput()), elements);
        // indexOf gives -1 when nothing is selected or the selection is not listed, so the scan
        // then starts at index 0; with five elements and the third one selected, start is 3 and
        // the order checked is 3, 4, 0, 1, 2.
        int start = elements.indexOf(viewer.getStructuredSelection().getFirstElement()) + 1;
        String lower = pattern.toLowerCase();
        for (int i = 0; i < elements.size(); i++)
        {
            Object element = elements.get((start + i) % elements.size());
            String label = viewer.getLabelProvider() instanceof ILabelProvider
                    ? ((ILabelProvider)viewer.getLabelProvider()).getText(element)
                    : String.valueOf(element);
            if (label != null && label.toLowerCase().contains(lower))
            {
                // Passing true reveals the element, expanding its ancestors and scrolling to it.
                viewer.setSelection(new StructuredSelection(element), true);
                return true;
            }
        }
        return false;
    }

    /** Depth first, leaving out what the viewer's filters hide. */
    private static void collect(TreeViewer viewer, ITreeContentProvider provider, Object parent, Object[] children,
            List<Object> into)
    {
        next: for (Object child : children)
        {
            // A child rejected by any filter is skipped together with its whole subtree, as the
            // viewer would hide it.
            for (ViewerFilter filter : viewer.getFilters())
            {
                if (!filter.select(viewer, parent, child))
                    continue next;
            }
            into.add(child);
            collect(viewer, provider, child, provider.getChildren(child), into);
        }
    }
}
