/*
 * Function node holding the search text, the replacement text and a regex flag; the strings start
 * null and the flag false until set, and one argument label is declared.
 */
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * String/Replace: Replaces every occurrence of search (a regular expression with regex).
 */
public class ReplaceNode extends FuncNode
{
    public ReplaceNode()
    {
        setArgNames("String");
    }

    protected String _search;

    public String getSearch()
    {
        return _search;
    }

    public void setSearch(String search)
    {
        _search = search;
    }

    protected String _replacement;

    public String getReplacement()
    {
        return _replacement;
    }

    public void setReplacement(String replacement)
    {
        _replacement = replacement;
    }

    /**
     * Starts false until set; it is kept apart from the search text, so the same search string can
     * be stored either way.
     */
    protected boolean _regex;

    public boolean isRegex()
    {
        return _regex;
    }

    public void setRegex(boolean regex)
    {
        _regex = regex;
    }
}
