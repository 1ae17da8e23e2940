/*
 * Describes one execution status item: severity, code and exception (from the base item), plus
 * location, side, descriptions and contained items. Setters return the item, so callers chain them
 * after addItem. Each construction takes the next number from a static counter. compareTo uses
 * that number after severity, so items of equal severity sort in creation order; resetCount starts
 * the numbering again. getMessage builds the text from the code's name in a static table, the
 * exception message and the descriptions. equals and toString both build on that text.
 */
package com.valtano.transform.runtime;

import com.valtano.base.BaseExecutionStatusImpl;
import com.valtano.base.BaseNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.talend.transform.runtime.common.DescriptionItem;
import org.talend.transform.runtime.common.StatusItem;
import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 * One item of an execution status. Items sort by descending severity, then in the order they
 * were made.
 */
public class StatusItemImpl extends BaseExecutionStatusImpl.Item implements StatusItem, Comparable<StatusItemImpl>
{
    // Codes used by the runtime (the others come from their callers)
    public static final int CODE_EXCEPTION        = 8;
    public static final int CODE_INTERNAL         = 306;
    public static final int CODE_RUN_INFO         = 328;
    public static final int CODE_NOT_WELL_FORMED  = 500;
    public static final int CODE_UNKNOWN_ELEM     = 501;
    public static final int CODE_MISSING_ELEM     = 502;
    public static final int CODE_INVALID_VALUE    = 503;
    public static final int CODE_TOO_MANY         = 504;
    public static final int CODE_NO_INPUT         = 510;
    public static final int CODE_FUNC_FAILED      = 520;
    public static final int CODE_BAD_FORMAT       = 521;
    public static final int CODE_UNSUPPORTED_FUNC = 530;
    public static final int CODE_WRITE_FAILED     = 540;
    public static final int CODE_BAD_ENCODING     = 550;
    public static final int CODE_RULE             = 560;
    public static final int CODE_TEST_FAILED      = 570;
    public static final int CODE_INIT_NOT_HELPER  = 1307;
    public static final int CODE_INIT_FAILED      = 1308;

    /**
     * Names by code. A code missing here prints as "Code n". Codes 20 and 740 have names but no
     * constant.
     */
    private static final Map<Integer, String> CODES = new HashMap<>();
    static
    {
        CODES.put(CODE_EXCEPTION, "Exception");
        CODES.put(20, "Error reading the input");
        CODES.put(CODE_INTERNAL, "Internal error");
        CODES.put(CODE_RUN_INFO, "Run information");
        CODES.put(CODE_NOT_WELL_FORMED, "Document syntax error");
        CODES.put(CODE_UNKNOWN_ELEM, "Data not in the structure");
        CODES.put(CODE_MISSING_ELEM, "Required element missing");
        CODES.put(CODE_INVALID_VALUE, "Invalid value for the data type");
        CODES.put(CODE_TOO_MANY, "Element occurs too often");
        CODES.put(CODE_NO_INPUT, "No input document");
        CODES.put(CODE_FUNC_FAILED, "Function failed");
        CODES.put(CODE_BAD_FORMAT, "Invalid format pattern");
        CODES.put(CODE_UNSUPPORTED_FUNC, "Function not supported by the runtime");
        CODES.put(CODE_WRITE_FAILED, "Error writing the output");
        CODES.put(CODE_BAD_ENCODING, "Unsupported or wrong encoding");
        CODES.put(CODE_RULE, "Structure rule error");
        CODES.put(CODE_TEST_FAILED, "Test case value differs");
        CODES.put(740, "Error in the input file");
        CODES.put(CODE_INIT_NOT_HELPER, "The designer init class does not implement ExecutionHelper");
        CODES.put(CODE_INIT_FAILED, "The designer init class failed");
    }

    /**
     * Counts every item made since class load or the last resetCount; it supplies _order.
     */
    private static int                _made;

    /**
     * Creation rank from _made, used only to break ties between equal severities.
     */
    protected final int               _order;
    /**
     * 1 prints as input and 2 as output in toString; 0 and any other value print neither.
     */
    protected int                     _side;
    protected int                     _sequenceNumber;
    protected List<DescriptionItem>   _descriptionItems;
    protected int                     _lineNumber;
    protected int                     _columnNumber;
    /**
     * -1 means no offset. toString prints the offset only when it is 0 or more, so 0 is a real
     * offset.
     */
    protected int                     _byteOffset = -1;
    protected String                  _systemId;
    protected String                  _publicId;
    protected int                     _validateCode;
    protected List<StatusItem>        _containedItems;

    public StatusItemImpl(int severity, int code, Throwable ex)
    {
        super(severity, code, ex);
        _order = ++_made;
        // Parse errors carry their own location. The parser's -1 for an unknown line or column is
        // then skipped by toString, which prints a location only when one part is above 0.
        if (ex instanceof SAXParseException)
        {
            SAXParseException spe = (SAXParseException)ex;
            setLocation(spe.getLineNumber(), spe.getColumnNumber(), spe.getSystemId(), spe.getPublicId());
        }
    }

    /**
     * Only numbering is affected. Items made before the reset keep their numbers, so they may tie
     * with or follow items made after it.
     */
    static void resetCount()
    {
        _made = 0;
    }

    public static String codeToString(int code)
    {
        String s = CODES.get(code);
        // Example: a code with no entry, such as 999, gives "Code 999".
        return (s != null) ? s : ("Code " + code);
    }

    public StatusItemImpl setSide(int side)
    {
        _side = side;
        return this;
    }

    public StatusItemImpl setLocation(int line, int column, String systemId, String publicId)
    {
        _lineNumber = line;
        _columnNumber = column;
        _systemId = systemId;
        _publicId = publicId;
        return this;
    }

    public StatusItemImpl setLocation(Locator locator)
    {
        // A null locator leaves any location already set unchanged.
        if (locator != null)
            setLocation(locator.getLineNumber(), locator.getColumnNumber(), locator.getSystemId(), locator.getPublicId());
        return this;
    }

    public StatusItemImpl setByteOffset(int offset)
    {
        _byteOffset = offset;
        return this;
    }

    public StatusItemImpl setValidateCode(int code)
    {
        _validateCode = code;
        return this;
    }

    public StatusItemImpl addDescription(DescriptionItem item)
    {
        // The list is made on the first add, so getDescriptionItems returns null until then and
        // callers must check for it.
        if (_descriptionItems == null)
            _descriptionItems = new ArrayList<>();
        _descriptionItems.add(item);
        return this;
    }

    public StatusItemImpl addDescription(int reason, String name, Object description)
    {
        return addDescription(new DescriptionItemImpl(reason, name, description));
    }

    public StatusItemImpl addNode(BaseNode node)
    {
        // A null node is skipped and the chain goes on with this item.
        return (node != null) ? addDescription(new DescriptionItemImpl(node)) : this;
    }

    public StatusItemImpl addContainedItem(StatusItem item)
    {
        if (_containedItems == null)
            _containedItems = new ArrayList<>();
        _containedItems.add(item);
        return this;
    }

    public int getSide()
    {
        return _side;
    }

    public int getSequenceNumber()
    {
        return _sequenceNumber;
    }

    public void setSequenceNumber(int number)
    {
        _sequenceNumber = number;
    }

    public List<DescriptionItem> getDescriptionItems()
    {
        return _descriptionItems;
    }

    public int getLineNumber()
    {
        return _lineNumber;
    }

    public int getColumnNumber()
    {
        return _columnNumber;
    }

    public int getByteOffset()
    {
        return _byteOffset;
    }

    public String getSystemId()
    {
        return _systemId;
    }

    public String getPublicId()
    {
        return _publicId;
    }

    public int getValidateCode()
    {
        return _validateCode;
    }

    public List<StatusItem> getContainedItems()
    {
        // Null until the first contained item is added.
        return _containedItems;
    }

    /** The text of the item: the code's name, the exception's message and the descriptions. */
    public String getMessage()
    {
        // Example: code 560 with no exception and one description gives "Structure rule error; "
        // followed by that description's toString.
        StringBuilder sb = new StringBuilder(codeToString(getCode()));
        if (getException() != null && getException().getMessage() != null)
            sb.append(": ").append(getException().getMessage());
        if (_descriptionItems != null)
        {
            for (DescriptionItem di : _descriptionItems)
                sb.append("; ").append(di);
        }
        return sb.toString();
    }

    public int compareTo(StatusItemImpl o)
    {
        // Higher severity sorts first. For this severity 1 and the other 4, the result is 4 - 1 =
        // 3, so this item comes after.
        if (getSeverity() != o.getSeverity())
            return o.getSeverity() - getSeverity();
        // Ties go to the earlier-made item. Two distinct items compare as 0 only when a counter
        // reset gave them the same number.
        return Integer.compare(_order, o._order);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof StatusItemImpl))
            return false;
        StatusItemImpl o = (StatusItemImpl)obj;
        // Leaves out _order, sequence number, ids, validate code and contained items, so two
        // separately made items with the same content are equal. getMessage is rebuilt on each
        // call.
        return getSeverity() == o.getSeverity() && getCode() == o.getCode() && _side == o._side
            && _lineNumber == o._lineNumber && _columnNumber == o._columnNumber
            && _byteOffset == o._byteOffset && getMessage().equals(o.getMessage());
    }

    @Override
    public int hashCode()
    {
        // Hashes a subset of the fields equals compares, so equal items always hash alike.
        return Objects.hash(getSeverity(), getCode(), _lineNumber, _columnNumber, getMessage());
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(ExecutionStatusImpl.severityToString(getSeverity())).append(" ").append(getCode())
            .append(" - ").append(getMessage());
        if (_side == 1)
            sb.append(" (input)");
        else if (_side == 2)
            sb.append(" (output)");
        if (_lineNumber > 0 || _columnNumber > 0)
            sb.append(" at line ").append(_lineNumber).append(", column ").append(_columnNumber);
        if (_byteOffset >= 0)
            sb.append(" at offset ").append(_byteOffset);
        return sb.toString();
    }
}
