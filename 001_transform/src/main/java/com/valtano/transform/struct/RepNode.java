package com.valtano.transform.struct;

import java.util.List;

import com.valtano.base.BaseNodeImpl;

/**
 * A representation of a structure (types 171-183): how its documents are written as text or
 * bytes (XML, CSV, EDI ...). Subclasses add the properties of their format.
 */
public class RepNode extends BaseNodeImpl
{
    protected String _encoding;

    /** The character encoding of the documents; null means the file's own. */
    public String getEncoding()
    {
        return _encoding;
    }

    public void setEncoding(String encoding)
    {
        _encoding = encoding;
    }

    public StructNode getStructNode()
    {
        return getMainNode() instanceof StructNode ? (StructNode)getMainNode() : null;
    }

    /** True when documents of this representation can be read as samples. */
    public boolean isSupportsDocuments()
    {
        return true;
    }

    /** True when the documents are bytes (shown in hex) rather than text. */
    public boolean isUseBinaryStream()
    {
        return false;
    }

    /** True when the locations of elements in a document can be highlighted. */
    public boolean isSupportsHighlighting()
    {
        return isSupportsDocuments();
    }

    /**
     * The text shown for a document. Formats that reflow the text record in offsets the position
     * of each character they insert; the others show the text as it is.
     */
    public String makeDisplayString(String doc, List offsets)
    {
        return doc;
    }
}
