/*
 * Holds the settings of a copybook-style record representation as bean properties. Most of them
 * are integer and boolean input options; the byte order is the one setting this class persists
 * itself. writeXml adds the byte order as an XML attribute before the superclass writes its own
 * content, and readXml takes it back before the superclass reads, so the two must stay symmetric.
 */
package com.valtano.transform.rep.cobol;

import java.nio.ByteOrder;

import com.valtano.transform.struct.RepNode;

/**
 * The COBOL copybook representation (type 180): fixed-layout records, bytes in an EBCDIC or ASCII encoding.
 */
public class CobolRepNode extends RepNode
{
    /**
     * Big-endian by default, and it stays so when readXml finds no byteOrder attribute.
     */
    protected ByteOrder _byteOrder = ByteOrder.BIG_ENDIAN;

    public ByteOrder getByteOrder()
    {
        return _byteOrder;
    }

    /**
     * Must not be null: writeXml calls toString on the stored value.
     */
    public void setByteOrder(ByteOrder byteOrder)
    {
        _byteOrder = byteOrder;
    }

    /**
     * Returns true for every instance, whatever the byte order or options.
     */
    public boolean isUseBinaryStream()
    {
        return true;
    }

    protected void writeXml(org.w3c.dom.Element el)
    {
        // ByteOrder.toString gives "BIG_ENDIAN" or "LITTLE_ENDIAN", which is the text readXml
        // compares against.
        el.setAttribute("byteOrder", _byteOrder.toString());
        super.writeXml(el);
    }

    protected void readXml(org.w3c.dom.Element el)
    {
        // An absent attribute leaves the current value. Any value other than exactly
        // "LITTLE_ENDIAN" gives big-endian; "little_endian" and an empty string both do.
        if (el.hasAttribute("byteOrder"))
            _byteOrder = ByteOrder.LITTLE_ENDIAN.toString().equals(el.getAttribute("byteOrder")) ? ByteOrder.LITTLE_ENDIAN
                : ByteOrder.BIG_ENDIAN;
        super.readXml(el);
    }

    /**
     * The threshold starts at 1000. The boolean options below start false, as Java boolean fields
     * do.
     */
    protected int _largeOccursErrorThreshold = 1000;
    protected boolean _padDecimalsOnReadWithLeadingZeroes;
    protected boolean _allowSpacesForPackedDecimals;
    protected boolean _allowAnyCharForDisplayDecimals;
    protected boolean _allowAnyCharForZonedDecimals;
    protected boolean _allowAnyCharForPackedDecimals;
    protected boolean _inputVariableBlockedFormat;
    protected boolean _inputReplaceAllCRLFWithLF;
    protected boolean _inputAcceptEarlyEndOfFile;
    protected boolean _inputApplyDefaultChoiceStrategyToAllAlternatives;
    protected boolean _trimInput;

    /**
     * These are plain get/set pairs with no range or consistency checks, so negative thresholds or
     * conflicting flags are accepted as given.
     */
    public int getLargeOccursErrorThreshold() { return _largeOccursErrorThreshold; }
    public void setLargeOccursErrorThreshold(int v) { _largeOccursErrorThreshold = v; }
    public boolean isPadDecimalsOnReadWithLeadingZeroes() { return _padDecimalsOnReadWithLeadingZeroes; }
    public void setPadDecimalsOnReadWithLeadingZeroes(boolean v) { _padDecimalsOnReadWithLeadingZeroes = v; }
    public boolean isAllowSpacesForPackedDecimals() { return _allowSpacesForPackedDecimals; }
    public void setAllowSpacesForPackedDecimals(boolean v) { _allowSpacesForPackedDecimals = v; }
    public boolean isAllowAnyCharForDisplayDecimals() { return _allowAnyCharForDisplayDecimals; }
    public void setAllowAnyCharForDisplayDecimals(boolean v) { _allowAnyCharForDisplayDecimals = v; }
    public boolean isAllowAnyCharForZonedDecimals() { return _allowAnyCharForZonedDecimals; }
    public void setAllowAnyCharForZonedDecimals(boolean v) { _allowAnyCharForZonedDecimals = v; }
    public boolean isAllowAnyCharForPackedDecimals() { return _allowAnyCharForPackedDecimals; }
    public void setAllowAnyCharForPackedDecimals(boolean v) { _allowAnyCharForPackedDecimals = v; }
    public boolean isInputVariableBlockedFormat() { return _inputVariableBlockedFormat; }
    public void setInputVariableBlockedFormat(boolean v) { _inputVariableBlockedFormat = v; }
    public boolean isInputReplaceAllCRLFWithLF() { return _inputReplaceAllCRLFWithLF; }
    public void setInputReplaceAllCRLFWithLF(boolean v) { _inputReplaceAllCRLFWithLF = v; }
    public boolean isInputAcceptEarlyEndOfFile() { return _inputAcceptEarlyEndOfFile; }
    public void setInputAcceptEarlyEndOfFile(boolean v) { _inputAcceptEarlyEndOfFile = v; }
    public boolean isInputApplyDefaultChoiceStrategyToAllAlternatives() { return _inputApplyDefaultChoiceStrategyToAllAlternatives; }
    public void setInputApplyDefaultChoiceStrategyToAllAlternatives(boolean v) { _inputApplyDefaultChoiceStrategyToAllAlternatives = v; }
    public boolean isTrimInput() { return _trimInput; }
    public void setTrimInput(boolean v) { _trimInput = v; }
}
