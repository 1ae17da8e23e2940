/*
 * Builds the search result tree from the elements of the current text search result. A matched
 * node is shown under the resource of its main node, and any element without such a resource
 * becomes a root itself. The result is captured when the viewer's input changes and is read again
 * on every structure query. Change notices simply refresh the whole tree viewer.
 */
package com.valtano.transform.editor.search;

import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.search.internal.ui.text.IFileSearchContentProvider;
import org.eclipse.search.ui.text.AbstractTextSearchResult;

/**
 * The tree of the search result page: the files that have matches, each with the nodes matched
 * in it.
 */
public class SearchTreeContentProvider implements ITreeContentProvider, IFileSearchContentProvider
{
    protected SearchResultPage         _page;
    protected TreeViewer               _viewer;
    protected AbstractTextSearchResult _result;

    public SearchTreeContentProvider(SearchResultPage page, TreeViewer viewer)
    {
        _page = page;
        _viewer = viewer;
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
        // Any other input clears the result, after which every query returns no elements.
        _result = (newInput instanceof AbstractTextSearchResult) ? (AbstractTextSearchResult)newInput : null;
    }

    public Object[] getElements(Object inputElement)
    {
        if (_result == null) {
            return new Object[0];
        }
        // A linked set keeps first-seen order and collapses duplicates, so three matched nodes in
        // one file give a single root.
        Set<Object> roots = new LinkedHashSet<>();
        for (Object element : _result.getElements()) {
            Object parent = getParent(element);
            roots.add(parent != null ? parent : element);
        }
        return roots.toArray();
    }

    public Object[] getChildren(Object parentElement)
    {
        List<Object> children = new ArrayList<>();
        if (_result != null) {
            for (Object element : _result.getElements()) {
                // Scans all matches on every call, so hasChildren also costs a full scan;
                // parentElement must not be null.
                if (element != parentElement && parentElement.equals(getParent(element))) {
                    children.add(element);
                }
            }
        }
        return children.toArray();
    }

    /** A node matched sits under the file of its main node */
    public Object getParent(Object element)
    {
        if (element instanceof BaseNode) {
            BaseMainNode main = ((BaseNode)element).getMainNode();
            // A node without a main node, and any element that is not a node, has no parent and so
            // appears as a root.
            return main != null ? main.getResource() : null;
        }
        return null;
    }

    public boolean hasChildren(Object element)
    {
        return getChildren(element).length > 0;
    }

    public void elementsChanged(Object[] updatedElements)
    {
        _viewer.refresh();
    }

    public void clear()
    {
        _viewer.refresh();
    }
}
