package com.valtano.transform.struct;

import java.util.List;

import com.valtano.base.BaseNodeImpl;
import com.valtano.base.NodeLocationCache.Location;
import com.valtano.base.NodeLocationCache.LocatorEntry;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.runtime.rep.RepRuntimeFactory;

/**
 * A representation of a structure (types 171-183): how its documents are written as text or
 * bytes (XML, CSV, EDI ...). Subclasses add the properties of their format.
 */
public class RepNode extends BaseNodeImpl
{
    protected String _encoding;
    /** Whether a negative decimal written with implied decimal positions (no point) gets its sign. */
    protected boolean _outputImpliedDecimalSign = true;
    /** The runtime made on first use; it reads the properties of this node each time it runs. */
    protected RepRuntime _repRuntime;

    public RepRuntime getRepRuntime()
    {
        if (_repRuntime == null)
            _repRuntime = RepRuntimeFactory.createRepRuntime(this);
        return _repRuntime;
    }

    /** The character encoding of the documents; null means the file's own. */
    public String getEncoding()
    {
        return _encoding;
    }

    public void setEncoding(String encoding)
    {
        _encoding = encoding;
    }

    public boolean isOutputImpliedDecimalSign()
    {
        return _outputImpliedDecimalSign;
    }

    public void setOutputImpliedDecimalSign(boolean sign)
    {
        _outputImpliedDecimalSign = sign;
    }

    public StructNode getStructNode()
    {
        return getMainNode() instanceof StructNode ? (StructNode)getMainNode() : null;
    }

    /** The row element of the structure (shown and set in the forms of record-based representations). */
    public ElemNode getRowElem()
    {
        return getStructNode() == null ? null : getStructNode().getRowElem();
    }

    /** Ignored on a representation not in a structure (the one an import shows before it makes any). */
    public void setRowElem(ElemNode elem)
    {
        if (getStructNode() != null)
            getStructNode().setRowElem(elem);
    }

    /** A setting changed, by an edit, its undo or its redo: the structure's sample document is read again. */
    public void treeCellModified()
    {
        super.treeCellModified();
        if (getStructNode() != null && getEditor() instanceof com.valtano.transform.editor.Editor)
            ((com.valtano.transform.editor.Editor)getEditor()).refreshMainNodeDoc(getStructNode());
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

    /**
     * The location of an element in the text that makeDisplayString made, offsets holding the
     * display position of each inserted line end (ascending). A byte offset, or a column of line 1
     * (a document read as one string), moves by the insertions before it; a column becomes a line
     * and column of the display.
     */
    public LocatorEntry fixLocatorForDisplay(LocatorEntry loc, List offsets)
    {
        return new LocatorEntry(shift(loc._start, offsets), shift(loc._end, offsets));
    }

    static Location shift(Location l, List offsets)
    {
        if (l == null || !l.isByteLocator() && l.getLineNumber() != 1)
            return l;
        int pos = l.isByteLocator() ? l.getOffset() : l.getColumnNumber() - 1;
        int lastBreak = -1, line = 1;
        for (Object o : offsets) {
            int at = ((Number)o).intValue();
            if (at > pos)
                break;
            pos++;
            lastBreak = at;
            line++;
        }
        return l.isByteLocator() ? Location.byteLocation(pos) : Location.lineLocation(line, pos - lastBreak);
    }
}
