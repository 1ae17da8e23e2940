/*
 * Reads a flat text into a document tree and writes a tree back, one line per record. Reading
 * decodes the whole stream, splits it into lines, puts each record node under the ancestors
 * recordParent builds, and cuts each field either by searching for its stop text or by its fixed
 * offset and length; text left after the last field is a warning. Writing takes the records in
 * document order and joins each field's first value with its initiator and stop text, or pads and
 * cuts it to its position. The settings fields are read at the moment of reading or writing.
 */
package com.valtano.transform.runtime.rep;

import com.valtano.transform.runtime.DescriptionItemImpl;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.StatusItemImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Delimited and fixed-position flat files (rep 173). Each line is a record (the root's repeating
 * child); its fields end at their own terminator, else at the delimiter, else at the end of the
 * line, or sit at fixed positions when positional. The texts that end each field (its stop list)
 * can be recorded.
 */
public class DelimitedFormat extends DocFormat
{
    /**
     * Separator between fields; it is unescaped on use, so a property text of \t means a tab.
     */
    public String  _delimiter = ",";
    /** null = any line break when reading, the platform's when writing. */
    public String  _newLine;
    /**
     * Counted over every physical line, empty ones included.
     */
    public int     _numRowsSkip;
    public boolean _outputHeader;
    public boolean _positional;
    public char    _padChar = ' ';
    public boolean _recordStopLists;
    /** Whether a negative number written with implied decimals keeps its '-'. */
    public boolean _impliedDecimalSign = true;
    /** Field path to the texts that end it, filled while reading when _recordStopLists is set. */
    protected Map<String, List<String>> _stopLists;

    /**
     * Null until a read with _recordStopLists set; each such read replaces the map, so only the
     * last document's lists are seen.
     */
    public Map<String, List<String>> getRecordedStopLists()
    {
        return _stopLists;
    }

    @Override
    public DataNode read(InputStream in, String systemId, ElemInfo root, ExecutionStatusInternal status)
    {
        String text;
        try
        {
            // An unknown charset name throws an unchecked exception, reported like an I/O failure
            // (severity 4, input side) with null returned.
            text = new String(in.readAllBytes(), Charset.forName(_encoding));
        }
        catch (IOException | RuntimeException ex)
        {
            status.addItem(4, StatusItemImpl.CODE_BAD_ENCODING, ex, 1);
            return null;
        }
        if (_recordStopLists)
            _stopLists = new LinkedHashMap<>();
        DataNode doc = new DataNode(root, null);
        doc._offset = 0;
        doc._line = 1;
        ElemInfo rec = root.getRecord();
        // Limit -1 keeps trailing empty strings so line numbers stay exact; with no set newline
        // any of CRLF, LF or CR ends a line, CRLF tried first so it counts as one break.
        String[] lines = (_newLine != null) ? text.split(java.util.regex.Pattern.quote(_newLine), -1) : text.split("\r\n|\n|\r", -1);
        int offset = 0;
        for (int ln = 0; ln < lines.length; ln++)
        {
            String line = lines[ln];
            int lineOffset = offset;
            // Advances past the line and its break: for "a\r\nb" with no set newline, "a" starts
            // at 0 and "b" at 0+1+2=3.
            offset += line.length() + ((_newLine != null) ? _newLine.length() : (text.startsWith("\r\n", lineOffset + line.length()) ? 2 : 1));
            // Skipped lines still advance the offset above; empty lines, and structures with no
            // record element, give no nodes.
            if (ln < _numRowsSkip || line.isEmpty() || rec == null)
                continue;
            // recordParent reuses or creates the record's ancestors, so nested records all land
            // under one group node.
            DataNode rn = recordParent(doc, rec).add(new DataNode(rec, null));
            rn._line = ln + 1;
            rn._column = 1;
            rn._offset = lineOffset;
            rn._endOffset = lineOffset + line.length();
            int pos = 0;
            List<ElemInfo> fields = rec._children;
            // The loop ends once pos passes the line end, which happens after a field whose stop
            // was not found. With delimiter "," and fields x,y,z, "a,b" gives only x=a and y=b,
            // while "a,b," also gives z as empty.
            for (int i = 0; i < fields.size() && pos <= line.length(); i++)
            {
                ElemInfo f = fields.get(i);
                int start, end, next;
                if (_positional)
                {
                    // Positional fields start at their own offset when set, else after the
                    // previous field; both ends are clipped to the line.
                    start = Math.min(line.length(), f._offset >= 0 ? f._offset : pos);
                    end = Math.min(line.length(), start + Math.max(f._length, 0));
                    next = end;
                }
                else
                {
                    start = pos;
                    String ini = unescape(f._initiator);
                    if (ini != null && !ini.isEmpty() && line.startsWith(ini, start))
                        start += ini.length();
                    // Reading always passes last=false, so even the final field ends at the
                    // delimiter.
                    String stop = stopOf(f, false);
                    record(f, stop);
                    int idx = (stop == null) ? -1 : line.indexOf(stop, start);
                    end = (idx < 0) ? line.length() : idx;
                    // One past the line end when no stop was found, which stops the field loop.
                    next = (idx < 0) ? line.length() + 1 : idx + stop.length();
                }
                String v = line.substring(start, end);
                if (_positional)
                    v = implied(f, stripPad(v));
                DataNode fn = rn.add(new DataNode(f, null, v));
                fn._line = ln + 1;
                fn._column = start + 1;
                fn._offset = lineOffset + start;
                fn._endOffset = lineOffset + end;
                pos = next;
            }
            // Example: "a,b,c" with two fields gives y=b and pos=4, so "c" is a severity-2 warning
            // at column 5.
            if (!_positional && pos < line.length())
            {
                status.addItem(2, StatusItemImpl.CODE_UNKNOWN_ELEM, null, 1).setLocation(ln + 1, pos + 1, systemId, null)
                    .addDescription(DescriptionItemImpl.REASON_VALUE, rec.getPath(), line.substring(pos));
            }
        }
        return doc;
    }

    /** The text that ends a field: its terminator, else the delimiter (none for the last field). */
    protected String stopOf(ElemInfo f, boolean last)
    {
        // An empty terminator counts as none.
        String term = unescape(f._terminator);
        if (term != null && !term.isEmpty())
            return term;
        return last ? null : unescape(_delimiter);
    }

    private void record(ElemInfo f, String stop)
    {
        // Keeps only the first stop seen per path; the list ends with the newline text, or the
        // words "end of line" when any break is accepted.
        if (_stopLists == null || _stopLists.containsKey(f.getPath()))
            return;
        List<String> l = new ArrayList<>();
        if (stop != null)
            l.add(stop);
        l.add(_newLine != null ? _newLine : "end of line");
        _stopLists.put(f.getPath(), l);
    }

    /** A positional number read with implied decimals: the point is put back. */
    static String implied(ElemInfo f, String v)
    {
        String t = v.trim();
        // Only signed digit strings are scaled: "12345" with 2 decimals gives "123.45", "-050"
        // gives "-0.50"; other text is returned untouched.
        if (f._decimals <= 0 || !t.matches("[-+]?\\d+"))
            return v;
        return new java.math.BigDecimal(new java.math.BigInteger(t.startsWith("+") ? t.substring(1) : t), f._decimals).toPlainString();
    }

    /** A number written with implied decimals: the digits without the point, the sign only when sign. */
    static String implied(ElemInfo f, String v, boolean sign)
    {
        // isValid accepts empty text, so the empty check keeps blanks from BigDecimal.
        if (f._decimals <= 0 || !isValid(ElemInfo.T_DECIMAL, v.trim()) || v.trim().isEmpty())
            return v;
        // Rounds half up and drops the point: "123.456" with 2 decimals gives 12346; "-1.5" gives
        // -150, written as 150 when sign is false.
        java.math.BigInteger n = new java.math.BigDecimal(v.trim()).setScale(f._decimals, java.math.RoundingMode.HALF_UP).unscaledValue();
        return (sign || n.signum() >= 0) ? n.toString() : n.negate().toString();
    }

    private String stripPad(String v)
    {
        int e = v.length();
        // Only trailing pad characters go, so "42" followed by spaces becomes "42".
        while (e > 0 && v.charAt(e - 1) == _padChar)
            e--;
        return v.substring(0, e);
    }

    @Override
    public TreeSerializer newSerializer(ElemInfo root, Properties props)
    {
        return new TreeSerializer(root, props)
        {
            @Override
            protected void write(DataNode doc, Writer w) throws IOException
            {
                // Writing uses the platform separator when none is set, while reading accepts any
                // break.
                String nl = (_newLine != null) ? _newLine : System.lineSeparator();
                ElemInfo rec = (doc._info != null) ? doc._info.getRecord() : null;
                if (rec == null)
                    return;
                if (_outputHeader)
                {
                    List<String> names = new ArrayList<>();
                    for (ElemInfo f : rec._children)
                        names.add(f._name);
                    w.write(String.join(unescape(_delimiter), names) + nl);
                }
                // Records anywhere below doc are gathered in document order, one line each.
                for (DataNode r : records(doc, rec, new ArrayList<>()))
                {
                    StringBuilder sb = new StringBuilder();
                    List<ElemInfo> fields = rec._children;
                    for (int i = 0; i < fields.size(); i++)
                    {
                        ElemInfo f = fields.get(i);
                        List<DataNode> l = r.getChildren(f);
                        // Only a field's first occurrence is written; a missing one is empty text.
                        String v = l.isEmpty() ? "" : l.get(0).getText();
                        if (_positional)
                        {
                            v = implied(f, v, _impliedDecimalSign);
                            // Pads up to the field's offset; a longer line is never cut back.
                            if (f._offset >= 0)
                                while (sb.length() < f._offset)
                                    sb.append(_padChar);
                            // With length 5 and pad space, "ab" gets three spaces and "abcdefg"
                            // becomes "abcde".
                            v = (v.length() > f._length) ? v.substring(0, f._length) : v + String.valueOf(_padChar).repeat(f._length - v.length());
                            sb.append(v);
                            continue;
                        }
                        String ini = unescape(f._initiator);
                        if (ini != null)
                            sb.append(ini);
                        sb.append(v);
                        // The last field gets only its terminator, never the delimiter, so values
                        // 1 and 2 give "1,2".
                        String stop = stopOf(f, i == fields.size() - 1);
                        if (stop != null)
                            sb.append(stop);
                    }
                    w.write(sb + nl);
                }
            }
        };
    }
}
