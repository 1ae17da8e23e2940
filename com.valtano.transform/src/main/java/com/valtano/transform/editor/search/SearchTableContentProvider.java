/*
 * Feeds a flat viewer on the search result page with the elements of a text search result, and
 * refreshes the page's viewer whenever the result changes or is cleared.
 */
package com.valtano.transform.editor.search;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.search.internal.ui.text.IFileSearchContentProvider;
import org.eclipse.search.ui.text.AbstractTextSearchResult;

/**
 * The flat list of the search result page: one row per node or file matched.
 */
public class SearchTableContentProvider implements IStructuredContentProvider, IFileSearchContentProvider
{
    protected SearchResultPage         _page;

    public SearchTableContentProvider(SearchResultPage page)
    {
        _page = page;
    }

    public Object[] getElements(Object inputElement)
    {
        // Any other input, null included, gives an empty array, so the viewer shows no rows.
        return (inputElement instanceof AbstractTextSearchResult)
            ? ((AbstractTextSearchResult)inputElement).getElements() : new Object[0];
    }

    public void elementsChanged(Object[] updatedElements)
    {
        _page.getViewerPublic().refresh();
    }

    public void clear()
    {
        _page.getViewerPublic().refresh();
    }
}
