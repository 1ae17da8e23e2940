/*
 * Holds the search criteria that SapIDocsMetaProvider.search() sends as the name, description,
 * extension, release and operator query parameters. Every string starts as "", and the operator
 * starts as EQ, so an untouched instance still sends every parameter.
 */
package com.valtano.transform.rep.idocs;

/**
 * What IDoc types to search for: name, description and extension patterns (* and ? wildcards)
 * and a release compared with an operator.
 */
public class SapIDocsMetaQueryParms
{
    /**
     * search() sends the chosen value by its enum name, for example "GT".
     */
    public enum ReleaseOperator
    {
        EQ, GT, LT
    }

    protected String          _queryName        = "";
    protected String          _queryDescription = "";
    protected String          _queryExtension   = "";
    protected String          _queryRelease     = "";
    protected ReleaseOperator _queryReleaseOperator = ReleaseOperator.EQ;

    public String getQueryName() { return _queryName; }
    public void setQueryName(String name) { _queryName = name; }
    public String getQueryDescription() { return _queryDescription; }
    public void setQueryDescription(String description) { _queryDescription = description; }
    public String getQueryExtension() { return _queryExtension; }
    public void setQueryExtension(String extension) { _queryExtension = extension; }
    public String getQueryRelease() { return _queryRelease; }
    public void setQueryRelease(String release) { _queryRelease = release; }
    public ReleaseOperator getQueryReleaseOperator() { return _queryReleaseOperator; }
    public void setQueryReleaseOperator(ReleaseOperator operator) { _queryReleaseOperator = operator; }
}
