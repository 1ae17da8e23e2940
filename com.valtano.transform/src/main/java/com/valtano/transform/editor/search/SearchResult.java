/*
 * Holds the matches of one SearchQuery for the Eclipse search view and labels them with the
 * query's own label plus the current match count. It supplies no image, no editor match adapter
 * and no file match adapter.
 */
package com.valtano.transform.editor.search;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.IEditorMatchAdapter;
import org.eclipse.search.ui.text.IFileMatchAdapter;

/**
 * The matches of a SearchQuery, keyed by the node or file matched.
 */
public class SearchResult extends AbstractTextSearchResult
{
    protected SearchQuery _query;

    public SearchResult(SearchQuery query)
    {
        _query = query;
    }

    public String getLabel()
    {
        // The count is read on every call, so the label follows matches added after the query
        // started: three matches give the query label followed by " (3)".
        return _query.getLabel() + " (" + getMatchCount() + ")";
    }

    public String getTooltip()
    {
        return getLabel();
    }

    public ImageDescriptor getImageDescriptor()
    {
        return null;
    }

    public ISearchQuery getQuery()
    {
        return _query;
    }

    public IEditorMatchAdapter getEditorMatchAdapter()
    {
        return null;
    }

    public IFileMatchAdapter getFileMatchAdapter()
    {
        return null;
    }
}
