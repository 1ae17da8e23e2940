/*
 * Holds the settings of a CSV representation as bean properties with no logic of their own: line
 * ending, delimiter, quoting, header handling, comment and escape characters, and trimming.
 * CsvImporter sets the delimiter and skipHeaderReading from the sample file. Its import treats a
 * null or empty delimiter as "," and a null or empty quote character as no quoting.
 */
package com.valtano.transform.rep.csv;

import com.valtano.transform.struct.RepNode;

/**
 * The CSV representation (type 183). newLineType: 0 platform, 1 specified (newLine), 2 windows, 3 unix, 4 mac.
 */
public class CsvRepNode extends RepNode
{
    /**
     * These display labels are not listed in code order: Specified is code 1 but comes last here.
     */
    public static final String NEW_LINE_PLATFORM_TYPE_LABEL  = "Platform";
    public static final String NEW_LINE_WINDOWS_TYPE_LABEL   = "Windows (CR LF)";
    public static final String NEW_LINE_UNIX_TYPE_LABEL      = "Unix (LF)";
    public static final String NEW_LINE_MAC_TYPE_LABEL       = "Mac (CR)";
    public static final String NEW_LINE_SPECIFIED_TYPE_LABEL = "Specified";

    protected int _newLineType;
    protected String _newLine;
    /**
     * Defaults to a comma. A tab is stored as the two characters backslash and t, which
     * guessDelimiter returns and doImport turns back into a tab character.
     */
    protected String _delimiter = ",";
    /**
     * CsvImporter sets this to the opposite of generateDefaultHeader. With a generated header, the
     * first line counts as data.
     */
    protected boolean _skipHeaderReading;
    protected boolean _skipHeaderWriting;
    protected boolean _generateDefaultHeader;
    protected int _quoteMode;
    /**
     * Defaults to a double quote; CsvImporter uses only its first character.
     */
    protected String _quoteCharacter = "\"";
    protected String _commentStartCharacter;
    protected String _escapeCharacter;
    protected boolean _ignoreSurroundingSpaces;
    protected boolean _ignoreEmptyLines;
    protected boolean _trim;
    protected boolean _addOsdtTerminator;

    public int getNewLineType() { return _newLineType; }
    public void setNewLineType(int v) { _newLineType = v; }
    public String getNewLine() { return _newLine; }
    public void setNewLine(String v) { _newLine = v; }
    public String getDelimiter() { return _delimiter; }
    public void setDelimiter(String v) { _delimiter = v; }
    public boolean isSkipHeaderReading() { return _skipHeaderReading; }
    public void setSkipHeaderReading(boolean v) { _skipHeaderReading = v; }
    public boolean isSkipHeaderWriting() { return _skipHeaderWriting; }
    public void setSkipHeaderWriting(boolean v) { _skipHeaderWriting = v; }
    public boolean isGenerateDefaultHeader() { return _generateDefaultHeader; }
    public void setGenerateDefaultHeader(boolean v) { _generateDefaultHeader = v; }
    public int getQuoteMode() { return _quoteMode; }
    public void setQuoteMode(int v) { _quoteMode = v; }
    public String getQuoteCharacter() { return _quoteCharacter; }
    public void setQuoteCharacter(String v) { _quoteCharacter = v; }
    public String getCommentStartCharacter() { return _commentStartCharacter; }
    public void setCommentStartCharacter(String v) { _commentStartCharacter = v; }
    public String getEscapeCharacter() { return _escapeCharacter; }
    public void setEscapeCharacter(String v) { _escapeCharacter = v; }
    public boolean isIgnoreSurroundingSpaces() { return _ignoreSurroundingSpaces; }
    public void setIgnoreSurroundingSpaces(boolean v) { _ignoreSurroundingSpaces = v; }
    public boolean isIgnoreEmptyLines() { return _ignoreEmptyLines; }
    public void setIgnoreEmptyLines(boolean v) { _ignoreEmptyLines = v; }
    public boolean isTrim() { return _trim; }
    public void setTrim(boolean v) { _trim = v; }
    public boolean isAddOsdtTerminator() { return _addOsdtTerminator; }
    public void setAddOsdtTerminator(boolean v) { _addOsdtTerminator = v; }
}
