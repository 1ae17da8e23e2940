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
        assertEquals("x;y", doc._children.get(0).getChild("c")._value);
        assertEquals("1", doc._children.get(0).getChild("a")._value);
        assertTrue(es.isEmpty());

        assertEquals("a;b;c\n1;2;\"x;y\"\n3;4;z\n", DocFormatTest.write(f, doc, root, false));
        f._quoteMode = CsvQuoteMode.NON_NUMERIC;
        f._skipHeaderWriting = true;
        assertEquals("\"1\";2;\"x;y\"\n\"3\";4;\"z\"\n", DocFormatTest.write(f, doc, root, false));
        f._quoteMode = CsvQuoteMode.NEVER;
        assertEquals("1;2;x\\;y\n3;4;z\n", DocFormatTest.write(f, doc, root, false));
    }

}
