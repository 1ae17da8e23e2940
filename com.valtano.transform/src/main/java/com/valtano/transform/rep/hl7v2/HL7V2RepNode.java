/*
 * Holds the HL7 version 2 representation's field, component, sub-component and repetition
 * delimiters and its escape character as bean properties with conventional HL7 defaults, plus a
 * flag for reordering segments. It has no logic of its own.
 */
package com.valtano.transform.rep.hl7v2;

import com.valtano.transform.struct.RepNode;

/**
 * The HL7 version 2 representation (type 182).
 */
public class HL7V2RepNode extends RepNode
{
    protected boolean _reorderSegments;
    protected String _fieldDelim = "|";
    protected String _componentDelim = "^";
    protected String _subComponentDelim = "&";
    protected String _repetitionDelim = "~";
    /**
     * A single backslash; the Java literal has to escape it.
     */
    protected String _escapeChar = "\\";

    public boolean isReorderSegments() { return _reorderSegments; }
    public void setReorderSegments(boolean v) { _reorderSegments = v; }
    public String getFieldDelim() { return _fieldDelim; }
    public void setFieldDelim(String v) { _fieldDelim = v; }
    public String getComponentDelim() { return _componentDelim; }
    public void setComponentDelim(String v) { _componentDelim = v; }
    public String getSubComponentDelim() { return _subComponentDelim; }
    public void setSubComponentDelim(String v) { _subComponentDelim = v; }
    public String getRepetitionDelim() { return _repetitionDelim; }
    public void setRepetitionDelim(String v) { _repetitionDelim = v; }
    public String getEscapeChar() { return _escapeChar; }
    public void setEscapeChar(String v) { _escapeChar = v; }
}
