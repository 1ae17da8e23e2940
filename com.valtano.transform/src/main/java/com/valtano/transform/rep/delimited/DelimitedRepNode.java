/*
 * Holds the flat-file representation's settings as plain bean properties with getters and setters,
 * so the node mainly stores values that other code reads. Its one piece of logic derives from
 * physicalEncoding whether data is handled as bytes. newLineType, physicalEncoding and
 * numberEncoding are small integer codes, as the class comment lists, and the NL_, PE_ and NE_
 * constants spell the same choices as text.
 */
package com.valtano.transform.rep.delimited;

import com.valtano.transform.struct.RepNode;

/**
 * The flat-file (delimited or positional) representation (type 173). newLineType: 0 platform, 1 specified (newLine), 2 windows, 3 unix, 4 mac; physicalEncoding 0 character, 1 binary; numberEncoding 0 little, 1 big endian.
 */
public class DelimitedRepNode extends RepNode
{
    /**
     * Text labels for the newLineType choices. By the class comment their numbers are Platform 0,
     * Specified 1, Windows 2, Unix 3 and Mac 4. Nothing here converts between a label and its
     * number.
     */
    public static final String NL_NPLATFORM      = "Platform";
    public static final String NL_NWINDOWS       = "Windows (CR LF)";
    public static final String NL_NUNIX          = "Unix (LF)";
    public static final String NL_NMAC           = "Mac (CR)";
    public static final String NL_NSPECIFIED     = "Specified";
    /**
     * Labels for physicalEncoding 0 and 1, then for numberEncoding 0 (little endian) and 1 (big
     * endian).
     */
    public static final String PE_NCHARACTER     = "Character";
    public static final String PE_NBINARY        = "Binary";
    public static final String NE_NLITTLEENDIAN  = "Little endian";
    public static final String NE_NBIGENDIAN     = "Big endian";

    /**
     * True only for physicalEncoding 1 (binary). Any other value, including an out-of-range code
     * such as 2, counts as character data.
     */
    public boolean isUseBinaryStream()
    {
        return _physicalEncoding == 1;
    }

    /**
     * 0 (platform) by default. By the class comment, newLine is the line end used only when this
     * is 1 (specified).
     */
    protected int _newLineType;
    protected String _newLine;
    /**
     * A comma unless set. It is a String, so a delimiter may be longer than one character.
     */
    protected String _delimiter = ",";
    /**
     * 0 by default; the setter accepts any int, negatives included.
     */
    protected int _numRowsSkip;
    protected boolean _outputDelimitedHeader;
    protected boolean _generateDefaultHeader;
    /**
     * 0 (character) by default; setting it to 1 makes isUseBinaryStream true.
     */
    protected int _physicalEncoding;
    /**
     * 0 (little endian) by default, 1 for big endian.
     */
    protected int _numberEncoding;
    /**
     * A single space by default; like the delimiter, it is a String rather than a char.
     */
    protected String _padChar = " ";
    /**
     * False by default, so a new node is delimited rather than positional.
     */
    protected boolean _positional;
    protected boolean _truncatable;
    protected boolean _outputAsDelimited;
    protected boolean _binaryEncodeDecimals;
    protected boolean _padOccurs;
    protected boolean _ignoreAmbiguousInitTerms;
    protected boolean _recordStopLists;

    public int getNewLineType() { return _newLineType; }
    public void setNewLineType(int v) { _newLineType = v; }
    public String getNewLine() { return _newLine; }
    public void setNewLine(String v) { _newLine = v; }
    public String getDelimiter() { return _delimiter; }
    public void setDelimiter(String v) { _delimiter = v; }
    public int getNumRowsSkip() { return _numRowsSkip; }
    public void setNumRowsSkip(int v) { _numRowsSkip = v; }
    public boolean isOutputDelimitedHeader() { return _outputDelimitedHeader; }
    public void setOutputDelimitedHeader(boolean v) { _outputDelimitedHeader = v; }
    public boolean isGenerateDefaultHeader() { return _generateDefaultHeader; }
    public void setGenerateDefaultHeader(boolean v) { _generateDefaultHeader = v; }
    public int getPhysicalEncoding() { return _physicalEncoding; }
    public void setPhysicalEncoding(int v) { _physicalEncoding = v; }
    public int getNumberEncoding() { return _numberEncoding; }
    public void setNumberEncoding(int v) { _numberEncoding = v; }
    public String getPadChar() { return _padChar; }
    public void setPadChar(String v) { _padChar = v; }
    public boolean isPositional() { return _positional; }
    public void setPositional(boolean v) { _positional = v; }
    public boolean isTruncatable() { return _truncatable; }
    public void setTruncatable(boolean v) { _truncatable = v; }
    public boolean isOutputAsDelimited() { return _outputAsDelimited; }
    public void setOutputAsDelimited(boolean v) { _outputAsDelimited = v; }
    public boolean isBinaryEncodeDecimals() { return _binaryEncodeDecimals; }
    public void setBinaryEncodeDecimals(boolean v) { _binaryEncodeDecimals = v; }
    public boolean isPadOccurs() { return _padOccurs; }
    public void setPadOccurs(boolean v) { _padOccurs = v; }
    public boolean isIgnoreAmbiguousInitTerms() { return _ignoreAmbiguousInitTerms; }
    public void setIgnoreAmbiguousInitTerms(boolean v) { _ignoreAmbiguousInitTerms = v; }
    public boolean isRecordStopLists() { return _recordStopLists; }
    public void setRecordStopLists(boolean v) { _recordStopLists = v; }
}
