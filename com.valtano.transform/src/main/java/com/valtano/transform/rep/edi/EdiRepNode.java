/*
 * Holds the EDI representation's settings as bean properties and adds one display helper. The
 * defaults are X12, with ~ ending segments, * between elements, : between sub-elements and ^
 * between repetitions. makeDisplayString reads only the segment delimiter: it puts each segment on
 * its own line and records in the caller's list the position of every line end it inserts.
 */
package com.valtano.transform.rep.edi;

import com.valtano.transform.struct.RepNode;

/**
 * The EDI representation (type 171): X12 (ediType 2) or EDIFACT (1).
 */
public class EdiRepNode extends RepNode
{
    /**
     * Label and ediType value pairs, flattened into one array: even indexes hold labels and odd
     * indexes the codes, so X12 is 2 and EDIFACT 1, as _ediType uses them.
     */
    public static final Object[] EDI_TYPES     = { "X12", 2, "EDIFACT", 1 };
    /** How EDI documents are shown as XML: element names from the segment ids, or with descriptive names. */
    public static final Object[] EDI_XML_TYPES = { "Identifiers", 0, "Identifiers and names", 1 };

    /** Each segment is shown on its own line: a line end is inserted after every segment delimiter. */
    public String makeDisplayString(String doc, java.util.List offsets)
    {
        // With no segment delimiter there is nothing to split on, so the document comes back
        // unchanged and offsets gets no entries.
        if (_segmentDelim == null || _segmentDelim.isEmpty())
            return doc;
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < doc.length()) {
            // Searches from i for the whole delimiter string, so multi-character delimiters work
            // too.
            int end = doc.indexOf(_segmentDelim, i);
            // Text after the last delimiter is copied as it is, with no line end added.
            if (end < 0) {
                sb.append(doc, i, doc.length());
                break;
            }
            // end now points just past the delimiter, so the delimiter stays at the end of its own
            // segment's line.
            end += _segmentDelim.length();
            sb.append(doc, i, end);
            // A line end is added only where more text follows and that text does not already
            // start with CR or LF. For "ISA*1~GS*2~" with ~ the result is "ISA*1~\nGS*2~" with
            // offsets [6]; nothing is added after the final ~.
            if (end < doc.length() && doc.charAt(end) != '\n' && doc.charAt(end) != '\r') {
                // The offset is the index in the output where the '\n' goes, taken before it is
                // appended, so each offset already counts the line ends inserted before it.
                offsets.add(sb.length());
                sb.append('\n');
            }
            i = end;
        }
        return sb.toString();
    }

    /**
     * 2 (X12) by default, matching the X12-style delimiter defaults below.
     */
    protected int _ediType = 2;
    protected String _segmentDelim = "~";
    protected String _elemDelim = "*";
    protected String _subElemDelim = ":";
    protected String _repetitionDelim = "^";
    protected boolean _trackSections;
    protected String _decimalChar = ".";
    protected String _releaseChar = "?";
    protected boolean _edifactIncludeUna;
    /**
     * 0 names XML elements by identifiers only; 1 adds the descriptive names, as EDI_XML_TYPES
     * lists.
     */
    protected int _ediXmlType;
    protected boolean _importDictionary;
    protected boolean _importCodes;
    protected boolean _importCodesIntoDir;
    protected boolean _ignoreExcluded;

    public int getEdiType() { return _ediType; }
    public void setEdiType(int v) { _ediType = v; }
    public String getSegmentDelim() { return _segmentDelim; }
    public void setSegmentDelim(String v) { _segmentDelim = v; }
    public String getElemDelim() { return _elemDelim; }
    public void setElemDelim(String v) { _elemDelim = v; }
    public String getSubElemDelim() { return _subElemDelim; }
    public void setSubElemDelim(String v) { _subElemDelim = v; }
    public String getRepetitionDelim() { return _repetitionDelim; }
    public void setRepetitionDelim(String v) { _repetitionDelim = v; }
    public boolean isTrackSections() { return _trackSections; }
    public void setTrackSections(boolean v) { _trackSections = v; }
    public String getDecimalChar() { return _decimalChar; }
    public void setDecimalChar(String v) { _decimalChar = v; }
    public String getReleaseChar() { return _releaseChar; }
    public void setReleaseChar(String v) { _releaseChar = v; }
    public boolean isEdifactIncludeUna() { return _edifactIncludeUna; }
    public void setEdifactIncludeUna(boolean v) { _edifactIncludeUna = v; }
    public int getEdiXmlType() { return _ediXmlType; }
    public void setEdiXmlType(int v) { _ediXmlType = v; }
    public boolean isImportDictionary() { return _importDictionary; }
    public void setImportDictionary(boolean v) { _importDictionary = v; }
    public boolean isImportCodes() { return _importCodes; }
    public void setImportCodes(boolean v) { _importCodes = v; }
    public boolean isImportCodesIntoDir() { return _importCodesIntoDir; }
    public void setImportCodesIntoDir(boolean v) { _importCodesIntoDir = v; }
    public boolean isIgnoreExcluded() { return _ignoreExcluded; }
    public void setIgnoreExcluded(boolean v) { _ignoreExcluded = v; }
}
