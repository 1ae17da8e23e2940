/*
 * Checks CsvFormat reading against the rows structure from DocFormatTest, and writing back through
 * its serializer. When reading, a header line decides which column feeds which field; when
 * writing, the quote mode and header flag change the text. A second test checks the offsets, lines
 * and columns recorded on each row and field node.
 */
package com.valtano.transform.runtime.rep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtano.transform.runtime.ExecutionStatusImpl;
import com.valtano.transform.runtime.StatusItemImpl;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.talend.transform.io.csv.CsvQuoteMode;

/**
 * Reading and writing CSV.
 */
public class CsvFormatTest
{
    @Test
    public void csvReadAndWrite() throws Exception
    {
        ElemInfo root = DocFormatTest.rows();
        CsvFormat f = new CsvFormat();
        f._delimiter = ";";
        f._skipHeaderReading = true;
        f._newLine = "\n";
        ExecutionStatusImpl es = new ExecutionStatusImpl(null);
        // the header gives the column order
        DataNode doc = DocFormatTest.read(f, "c;a;b\n\"x;y\";1;2\nz;3;4\n", root, es);
        assertEquals(2, doc._children.size());
        // The quoted x;y stays one value even though it contains the delimiter.
        assertEquals("x;y", doc._children.get(0).getChild("c")._value);
        assertEquals("1", doc._children.get(0).getChild("a")._value);
        assertTrue(es.isEmpty());

        // Writing follows the structure's order a, b, c rather than the read order, quotes only
        // the value that holds the delimiter, and still writes a header line.
        assertEquals("a;b;c\n1;2;\"x;y\"\n3;4;z\n", DocFormatTest.write(f, doc, root, false));
        f._quoteMode = CsvQuoteMode.NON_NUMERIC;
        f._skipHeaderWriting = true;
        // NON_NUMERIC quotes 1 and 3 in a but not b: b is the one field typed integer in rows(),
        // so quoting follows the declared type, not how the text looks.
        assertEquals("\"1\";2;\"x;y\"\n\"3\";4;\"z\"\n", DocFormatTest.write(f, doc, root, false));
        f._quoteMode = CsvQuoteMode.NEVER;
        // With NEVER, the delimiter inside x;y is escaped with a backslash instead of being
        // quoted.
        assertEquals("1;2;x\\;y\n3;4;z\n", DocFormatTest.write(f, doc, root, false));
    }

    @Test
    public void csvLocations() throws Exception
    {
        CsvFormat f = new CsvFormat();
        f._skipHeaderReading = true;
        // a quoted field with the delimiter and a line break, an empty line, no last line end
        String text = "a,c,b\r\n1,\"Oslo, Norway\",5\r\n\r\n2,\"Ber\ngen\",7";
        // The empty line yields no row, so the record with Ber and gen is child 1.
        DataNode doc = DocFormatTest.read(f, text, DocFormatTest.rows(), new ExecutionStatusImpl(null));
        DataNode r0 = doc._children.get(0), c0 = r0.getChild("c"), c1 = doc._children.get(1).getChild("c");
        // A row's span ends before its CRLF, and a quoted field's span leaves out its quotes.
        assertEquals("1,\"Oslo, Norway\",5", text.substring((int)r0._offset, (int)r0._endOffset));
        assertEquals("Oslo, Norway", text.substring((int)c0._offset, (int)c0._endOffset));
        // Lines and columns count from 1, and end columns point one past the last character: the
        // 18-character row ends at column 19, and Oslo, Norway runs from column 4 to 16.
        assertEquals("2 1 2 19 2 4 2 16", r0._line + " " + r0._column + " " + r0._endLine + " " + r0._endColumn
            + " " + c0._line + " " + c0._column + " " + c0._endLine + " " + c0._endColumn);
        assertEquals("4 4 5 4 4 6 5", c1._line + " " + c1._column + " " + c1._endLine + " " + c1._endColumn
            + " " + doc._children.get(1)._line + " " + doc._children.get(1).getChild("b")._column + " " + doc._children.get(1)._endLine);
    }

}
