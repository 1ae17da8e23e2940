package com.valtano.transform.runtime.rep;

import com.valtano.transform.runtime.DescriptionItemImpl;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.StatusItemImpl;

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.Properties;

/**
 * A document format: reads a document into DataNodes matched to a structure and makes the
 * serializer that writes one. Problems go to the status as items of the input (1) or output (2)
 * side.
 */
public abstract class DocFormat
{
    protected String _encoding = "UTF-8";

    /** The line separator for a newline type code (0 platform, 1 given, 2 CRLF, 3 LF, 4 CR). */
    public static String newLineFor(int type, String given)
    {
        switch (type)
        {
        case 1:
            return (given != null && !given.isEmpty()) ? unescape(given) : System.lineSeparator();
        case 2:
            return "\r\n";
        case 3:
            return "\n";
        case 4:
            return "\r";
        default:
            return System.lineSeparator();
        }
    }

    /** Turns \t \n \r \\ written in a property into the characters. */
    public static String unescape(String s)
    {
        if (s == null)
            return null;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            int k = (c == '\\' && i + 1 < s.length()) ? "tnr\\".indexOf(s.charAt(i + 1)) : -1;
            if (k >= 0)
            {
                sb.append("\t\n\r\\".charAt(k));
                i++;
            }
            else
                sb.append(c);
        }
        return sb.toString();
    }

    /** The first character of a property, or null if empty. */
    public static Character firstChar(String s)
    {
        s = unescape(s);
        return (s == null || s.isEmpty()) ? null : s.charAt(0);
    }

    public void setEncoding(String encoding)
    {
        if (encoding != null && !encoding.isEmpty())
            _encoding = encoding;
    }

    public String getEncoding()
    {
        return _encoding;
    }

    /**
     * Reads the document. Returns the root node, or null when the document could not be read at
     * all (the reason is in the status).
     */
    public abstract DataNode read(InputStream in, String systemId, ElemInfo root, ExecutionStatusInternal status);

    public abstract TreeSerializer newSerializer(ElemInfo root, Properties props);

    /** The node under which records of rec go: doc, or the (single) ancestors of rec made below it. */
    public static DataNode recordParent(DataNode doc, ElemInfo rec)
    {
        if (rec._parent == null || rec._parent == doc._info)
            return doc;
        DataNode pp = recordParent(doc, rec._parent);
        List<DataNode> l = pp.getChildren(rec._parent);
        return l.isEmpty() ? pp.add(new DataNode(rec._parent, null)) : l.get(l.size() - 1);
    }

    /** The nodes of rec anywhere below n, in document order. */
    public static List<DataNode> records(DataNode n, ElemInfo rec, List<DataNode> l)
    {
        for (DataNode c : n._children)
        {
            if (c._info == rec)
                l.add(c);
            else
                records(c, rec, l);
        }
        return l;
    }

    protected static StatusItemImpl report(ExecutionStatusInternal status, int severity, int code, Throwable ex,
                                           DataNode node, int side)
    {
        StatusItemImpl item = status.addItem(severity, code, ex, side);
        if (node != null)
        {
            if (node._line > 0)
                item.setLocation(node._line, node._column, null, null);
            else if (node._offset >= 0)
                item.setByteOffset((int)node._offset);
            if (node._info != null && node._info._node instanceof com.valtano.base.BaseNode)
                item.addNode((com.valtano.base.BaseNode)node._info._node);
        }
        return item;
    }

    /**
     * Checks the occurrences and value types of a document against the structure; problems are
     * warnings of the input (1) or output (2) side.
     */
    public static void check(DataNode node, ExecutionStatusInternal status, int side)
    {
        ElemInfo info = node._info;
        if (info == null)
            return;
        if (info.isLeaf() && node._value != null && !isValid(info._type, node._value.trim()))
        {
            report(status, 2, StatusItemImpl.CODE_INVALID_VALUE, null, node, side)
                .addDescription(DescriptionItemImpl.REASON_VALUE, info._name, node._value);
        }
        for (ElemInfo ci : info._children)
        {
            int n = node.getChildren(ci).size();
            if (n < ci._minOccurs)
                report(status, 2, StatusItemImpl.CODE_MISSING_ELEM, null, node, side)
                    .addDescription(DescriptionItemImpl.REASON_EXPECTED, ci.getPath(), null);
            else if (ci._maxOccurs >= 0 && n > ci._maxOccurs)
                report(status, 2, StatusItemImpl.CODE_TOO_MANY, null, node, side)
                    .addDescription(DescriptionItemImpl.REASON_EXPECTED, ci.getPath(), ci._maxOccurs + " at most");
        }
        for (DataNode c : node._children)
            check(c, status, side);
    }

    /** Whether text is a value of the type. */
    public static boolean isValid(int type, String text)
    {
        if (text.isEmpty())
            return true;
        try
        {
            switch (type)
            {
            case ElemInfo.T_INTEGER:
                new BigDecimal(text).toBigIntegerExact();
                return true;
            case ElemInfo.T_DECIMAL:
                new BigDecimal(text);
                return true;
            case ElemInfo.T_BOOLEAN:
                return text.equals("true") || text.equals("false") || text.equals("1") || text.equals("0");
            case ElemInfo.T_DATE:
                LocalDate.parse(text);
                return true;
            case ElemInfo.T_TIME:
                LocalTime.parse(text);
                return true;
            case ElemInfo.T_DATETIME:
                if (text.length() > 19 && (text.endsWith("Z") || text.lastIndexOf('+') > 10 || text.lastIndexOf('-') > 10))
                    OffsetDateTime.parse(text);
                else
                    LocalDateTime.parse(text);
                return true;
            default:
                return true;
            }
        }
        catch (RuntimeException ex)
        {
            return false;
        }
    }
}
