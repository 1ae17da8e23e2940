/*
 * Reads a CSV document into a DataNode tree and writes one back through Commons CSV, both driven
 * by public fields that a caller fills in before use. format builds the CSVFormat used in both
 * directions, with quote modes applied only when writing. read decodes the whole input to text so
 * that, beside each parsed record, it can rescan the raw characters with end and locate to give
 * every record and field node its line, column and offset. byHeader can reorder the fields first.
 * The serializer prints a header and one line per record, passing numbers through value.
 */
package com.valtano.transform.runtime.rep;

import com.valtano.transform.runtime.DescriptionItemImpl;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.StatusItemImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.csv.QuoteMode;
import org.talend.transform.io.csv.CsvQuoteMode;

/**
 * CSV (rep 183), read and written with Commons CSV. The root's repeating child is the record and
 * its children are the fields, matched by position (or by the header's names when a header line
 * is read).
 */
public class CsvFormat extends DocFormat
{
    /**
     * May be longer than one character; read advances by its full length between fields.
     */
    public String       _delimiter = ",";
    /** null = the platform's line separator. */
    public String       _newLine;
    /** The first line is a header (not data) when reading. */
    public boolean      _skipHeaderReading;
    /** No header line is written. */
    public boolean      _skipHeaderWriting;
    public CsvQuoteMode _quoteMode = CsvQuoteMode.MINIMAL;
    /**
     * A null quote turns off quoting in the parser and makes read treat every field as unquoted.
     */
    public Character    _quote     = '"';
    /**
     * Null means no comment lines; when set, read also steps over lines starting with it while
     * locating a record's start.
     */
    public Character    _comment;
    /**
     * When set, end skips the character after it, so an escaped delimiter or quote does not end a
     * field.
     */
    public Character    _escape;
    public boolean      _ignoreSurroundingSpaces;
    public boolean      _ignoreEmptyLines = true;
    public boolean      _trim;

    /** The delimiter's text (a comma when none is set). */
    private String delimiter()
    {
        return unescape(_delimiter).isEmpty() ? "," : unescape(_delimiter);
    }

    /**
     * The same builder serves both directions; the record separator only shapes written lines, and
     * quote modes are set only when writing.
     */
    protected CSVFormat format(boolean writing)
    {
        CSVFormat.Builder b = CSVFormat.DEFAULT.builder()
            .setDelimiter(delimiter())
            .setRecordSeparator(_newLine != null ? _newLine : System.lineSeparator())
            .setIgnoreSurroundingSpaces(_ignoreSurroundingSpaces).setIgnoreEmptyLines(_ignoreEmptyLines)
            .setTrim(_trim).setCommentMarker(_comment).setEscape(_escape).setQuote(_quote);
        if (writing)
        {
            switch (_quoteMode)
            {
            case ALL:
                b.setQuoteMode(QuoteMode.ALL);
                break;
            case NON_NUMERIC:
                b.setQuoteMode(QuoteMode.NON_NUMERIC);
                break;
            case NEVER:
                // QuoteMode.NONE escapes special characters instead of quoting them, so Commons
                // CSV needs an escape character; a backslash is used when none is configured.
                b.setQuoteMode(QuoteMode.NONE).setEscape(_escape != null ? _escape : '\\');
                break;
            case NONE:
                // With no quote and no escape, values are printed as they are, even when they hold
                // the delimiter or a line break.
                b.setQuote(null).setEscape(null);
                break;
            default:
                // MINIMAL and any other mode land here.
                b.setQuoteMode(QuoteMode.MINIMAL);
            }
        }
        return b.build();
    }

    @Override
    public DataNode read(InputStream in, String systemId, ElemInfo root, ExecutionStatusInternal status)
    {
        DataNode doc = new DataNode(root, null);
        doc._line = 1;
        doc._offset = 0;
        ElemInfo rec = root.getRecord();
        String text;
        // The whole input is decoded once into text; the parser reads that text, and the position
        // scan below indexes into the same string.
        try (CSVParser parser = format(false).parse(new StringReader(text = new String(in.readAllBytes(), _encoding))))
        {
            String delim = delimiter();
            // Cursor for locate: current offset, current line number and the offset where that
            // line starts. One cursor serves the whole document, so positions must be visited in
            // increasing order.
            int[] lc = {0, 1, 0};
            // Without a record element the field list is empty and the loop ends at the first data
            // record, leaving doc without records.
            List<ElemInfo> fields = (rec != null) ? rec._children : new ArrayList<>();
            List<ElemInfo> columns = fields;
            boolean first = true;
            // Ensures that only the first unknown column of the whole document is reported.
            boolean reported = false;
            for (CSVRecord r : parser)
            {
                if (first && _skipHeaderReading)
                {
                    first = false;
                    columns = byHeader(r, fields);
                    continue;
                }
                first = false;
                if (rec == null)
                    break;
                DataNode rn = recordParent(doc, rec).add(new DataNode(rec, null));
                // the record starts after any empty or comment lines that the parser skipped
                int pos = (int)r.getCharacterPosition();
                // Example: for a comment line #x followed by a newline at p, end stops at the
                // newline at p+2 and the next pass steps over it.
                while (pos < text.length() && (text.charAt(pos) == '\r' || text.charAt(pos) == '\n' || _comment != null && text.charAt(pos) == _comment))
                    pos = (_comment != null && text.charAt(pos) == _comment) ? end(text, pos, false, "\n") : pos + 1;
                locate(rn, text, lc, pos, false);
                // Each pass ends with pos on the delimiter after the field; the loop increment
                // steps over it to the next field's first character.
                for (int i = 0; i < r.size(); i++, pos += delim.length())
                {
                    while (_ignoreSurroundingSpaces && pos < text.length() && (text.charAt(pos) == ' ' || text.charAt(pos) == '\t'))
                        pos++;
                    boolean quoted = _quote != null && pos < text.length() && text.charAt(pos) == _quote;
                    int start = quoted ? pos + 1 : pos;
                    int end = end(text, start, quoted, delim);
                    // Example: in a,"b,c",d the second field's quote is at 2, so start is 3, end
                    // is the closing quote at 6 and pos moves to the comma at 7. The value comes
                    // from the parser without quotes, while the node's span is 3 to 6.
                    pos = quoted ? end(text, end + 1, false, delim) : end;
                    ElemInfo f = (i < columns.size()) ? columns.get(i) : null;
                    if (f == null)
                    {
                        // A trailing empty field, as from a delimiter at line end, is not
                        // reported.
                        if (!reported && !(r.get(i).isEmpty() && i == r.size() - 1))
                        {
                            reported = true;
                            status.addItem(2, StatusItemImpl.CODE_UNKNOWN_ELEM, null, 1)
                                .setLocation(rn._line, 0, systemId, null)
                                .addDescription(DescriptionItemImpl.REASON_VALUE, "column " + (i + 1), r.get(i));
                        }
                        continue;
                    }
                    DataNode fn = rn.add(new DataNode(f, null, r.get(i)));
                    locate(fn, text, lc, start, false);
                    locate(fn, text, lc, end, true);
                }
                // Subtracting the delimiter length undoes the last loop increment, placing the
                // record's end just after its last field.
                locate(rn, text, lc, pos - delim.length(), true);
            }
        }
        catch (IOException | UncheckedIOException | IllegalStateException ex)
        {
            // The parser's record iteration reports failures as unchecked exceptions, so these are
            // caught with IOException; any of them ends the read with one status item and a null
            // result.
            status.addItem(4, StatusItemImpl.CODE_NOT_WELL_FORMED, ex, 1).setLocation(0, 0, systemId, null);
            return null;
        }
        return doc;
    }

    /** The end of the text that starts at pos: its closing quote when quoted, else the next delimiter or line end. */
    private int end(String text, int pos, boolean quoted, String delim)
    {
        // Example: scanning b""c" as quoted text from b stops at the last quote, since the doubled
        // pair is stepped over as one.
        for (; pos < text.length(); pos++)
        {
            char c = text.charAt(pos);
            if (_escape != null && c == _escape)
                pos++;
            else if (quoted ? c == _quote && !text.startsWith("" + c + c, pos) : text.startsWith(delim, pos) || c == '\r' || c == '\n')
                return pos;
            else if (quoted && c == _quote)
                pos++;
        }
        // No end was found, so the field runs to the end of the text.
        return text.length();
    }

    /**
     * Gives n the line, column and offset of at as its start (or its end), moving lc (offset, line,
     * offset of that line) forward to at; offsets never go back while a document is read.
     */
    private static void locate(DataNode n, String text, int[] lc, int at, boolean end)
    {
        // A CRLF pair counts as one line break: its '\r' is passed over and its '\n' counts, while
        // a lone '\r' counts itself.
        for (; lc[0] < at; lc[0]++)
        {
            if (text.charAt(lc[0]) == '\n' || text.charAt(lc[0]) == '\r' && !text.startsWith("\n", lc[0] + 1))
            {
                lc[1]++;
                lc[2] = lc[0] + 1;
            }
        }
        if (end)
        {
            n._endLine = lc[1];
            // Columns are 1-based: a position equal to the line's start offset gets column 1.
            n._endColumn = at - lc[2] + 1;
            n._endOffset = at;
        }
        else
        {
            n._line = lc[1];
            n._column = at - lc[2] + 1;
            n._offset = at;
        }
    }

    /** The fields in the order of the header's names; unknown names keep the position's field. */
    private static List<ElemInfo> byHeader(CSVRecord header, List<ElemInfo> fields)
    {
        // Example: fields id,name with header x,name give [id, name], because x matches nothing
        // and takes position 0's field. Header name,x gives [name, null], since position 1's field
        // is already used, and read then reports column 2 as unknown.
        List<ElemInfo> l = new ArrayList<>();
        for (int i = 0; i < header.size(); i++)
        {
            ElemInfo f = null;
            for (ElemInfo e : fields)
            {
                // Matching ignores case and surrounding spaces; when two fields match, the last
                // one wins because the loop does not stop.
                if (e._name.equalsIgnoreCase(header.get(i).trim()))
                    f = e;
            }
            if (f == null && i < fields.size() && !l.contains(fields.get(i)))
                f = fields.get(i);
            l.add(f);
        }
        return l;
    }

    @Override
    public TreeSerializer newSerializer(ElemInfo root, Properties props)
    {
        return new TreeSerializer(root, props)
        {
            @Override
            protected void write(DataNode doc, Writer w) throws IOException
            {
                // The printer is flushed at the end but never closed here, so the writer stays
                // open.
                CSVPrinter p = new CSVPrinter(w, format(true));
                ElemInfo rec = (doc._info != null) ? doc._info.getRecord() : null;
                List<ElemInfo> fields = (rec != null) ? rec._children : null;
                if (fields != null && !_skipHeaderWriting)
                {
                    for (ElemInfo f : fields)
                        p.print(f._name);
                    p.println();
                }
                // With a record element the lines come from records; otherwise each child of doc
                // becomes one line.
                for (DataNode r : (rec != null) ? records(doc, rec, new ArrayList<>()) : doc._children)
                {
                    if (fields == null)
                    {
                        // Without a field list, each child's value is printed in order.
                        for (DataNode f : r._children)
                            p.print(value(f));
                    }
                    else
                    {
                        for (ElemInfo fi : fields)
                        {
                            List<DataNode> l = r.getChildren(fi);
                            // A field missing from the record prints as an empty value; only the
                            // first node of a repeated field is written.
                            p.print(l.isEmpty() ? "" : value(l.get(0)));
                        }
                    }
                    p.println();
                }
                p.flush();
            }
        };
    }

    /** Numbers are passed as numbers so that NON_NUMERIC leaves them unquoted. */
    private static Object value(DataNode n)
    {
        String v = n.getText();
        // Blank or invalid numeric values stay text, so NON_NUMERIC still quotes them. Valid ones
        // are trimmed, so " 12 " prints as 12.
        if (n._info != null && n._info.isNumeric() && !v.trim().isEmpty() && isValid(n._info._type, v.trim()))
            return new BigDecimal(v.trim());
        return v;
    }
}
