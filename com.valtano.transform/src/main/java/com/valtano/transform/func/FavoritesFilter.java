package com.valtano.transform.func;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Keeps only favorite functions in a tree of the Functions view, and the categories (any other
 * element) that hold at least one of them.
 */
public class FavoritesFilter extends ViewerFilter
{
    protected final FavoriteFunctions _favorites;

    public FavoritesFilter(FavoriteFunctions favorites)
    {
        _favorites = favorites;
    }

    @Override
    public boolean select(Viewer viewer, Object parent, Object element)
    {
        if (element instanceof FuncNode)
            return _favorites.isFavorite((FuncNode)element);
        ITreeContentProvider cp = (ITreeContentProvider)((StructuredViewer)viewer).getContentProvider();
        for (Object child : cp.getChildren(element)) {
            if (select(viewer, element, child))
                return true;
        }
        return false;
    }
}
