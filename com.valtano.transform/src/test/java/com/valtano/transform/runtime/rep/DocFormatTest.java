/*
 * Exercises the XML, JSON and delimited DocFormat classes against two small ElemInfo trees. read
 * parses UTF-8 text into a DataNode tree and records problems in an ExecutionStatusImpl; write
 * serializes a tree back through the format's TreeSerializer. write also asserts that the
 * serializer's own count of written characters matches the produced text. CsvFormatTest reuses
 * rows, read and write.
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

/**
 * Reading and writing each document format against a small structure.
 */
public class DocFormatTest
{
    /** orders / order* (id integer, @status, item* (name, price decimal)) */
    static ElemInfo orders()
    {
        ElemInfo root = new ElemInfo("orders");
        ElemInfo order = root.add("order", 0, -1);
        order.add("id", 1, 1)._type = ElemInfo.T_INTEGER;
        // status is an attribute, so XML writes it as status="new" on order, while JSON gives it
        // an ordinary member.
        order.add("status", 0, 1)._attribute = true;
        ElemInfo item = order.add("item", 0, -1);
        item.add("name", 1, 1);
        item.add("price", 0, 1)._type = ElemInfo.T_DECIMAL;
        return root;
    }

    /** rows / row* (a, b integer, c) */
    static ElemInfo rows()
    {
        ElemInfo root = new ElemInfo("rows");
        ElemInfo row = root.add("row", 0, -1);
        row.add("a", 1, 1);
        // b is the only typed field in rows; CsvFormatTest relies on this for its NON_NUMERIC
        // quoting.
        row.add("b", 0, 1)._type = ElemInfo.T_INTEGER;
        row.add("c", 0, 1);
        return root;
    }

    static DataNode read(DocFormat f, String doc, ElemInfo root, ExecutionStatusImpl es)
    {
        // Returns null when the text is not well formed, as the two syntax-error tests assert.
        return f.read(new ByteArrayInputStream(doc.getBytes(StandardCharsets.UTF_8)), "doc", root, es);
    }

    static String write(DocFormat f, DataNode doc, ElemInfo root, boolean indent) throws Exception
    {
        Properties p = new Properties();
        // Only indent=yes is ever set; without it the expected outputs have no line breaks.
        if (indent)
            p.setProperty("indent", "yes");
        TreeSerializer s = f.newSerializer(root, p);
        StringWriter w = new StringWriter();
        s.setOutput(w);
        // The document start, the tree's SAX events and the document end go in that order, and the
        // text is read only after endDocument.
        s.startDocument();
        doc.toSax(s);
        s.endDocument();
        // Keeps the serializer's reported length in step with the characters it actually wrote.
        assertEquals(w.toString().length(), s.getWrittenLength());
        return w.toString();
    }

    @Test
    public void xmlReadAndWrite() throws Exception
    {
        ElemInfo root = orders();
        ExecutionStatusImpl es = new ExecutionStatusImpl(null);
        DataNode doc = read(new XmlFormat(), "<orders><order status=\"new\"><id>7</id><item><name>pen</name>"
            + "<price>1.50</price></item><item><name>ink</name></item><extra/></order></orders>", root, es);
        DataNode order = doc.getChild("order");
        assertEquals("7", order.getChild("id")._value);
        // the located span of a value is its text (columns 33-34), for the Document tab's highlight
        assertEquals(33, order.getChild("id")._column);
        assertEquals(34, order.getChild("id")._endColumn);
        assertEquals("new", order.getChild("status")._value);
        // Child 2 of the record is item, after id and status; both items come back even though the
        // second has no price.
        assertEquals(2, order.getChildren(root.getRecord()._children.get(2)).size());
        // the unknown element is reported as a warning with its line
        assertEquals(2, es.getOverallSeverity());
        assertEquals(StatusItemImpl.CODE_UNKNOWN_ELEM, es.getItem(0).getCode());
        assertEquals(1, es.getItem(0).getLineNumber());

        // extra is dropped on writing, and price keeps the text 1.50 exactly as read.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><orders><order status=\"new\"><id>7</id>"
            + "<item><name>pen</name><price>1.50</price></item><item><name>ink</name></item></order></orders>",
            write(new XmlFormat(), doc, root, false));
    }

    @Test
    public void xmlSyntaxErrorIsReported()
    {
        ExecutionStatusImpl es = new ExecutionStatusImpl(null);
        assertNull(read(new XmlFormat(), "<orders>\n<order></orders>", orders(), es));
        assertEquals(4, es.getOverallSeverity());
        assertEquals(StatusItemImpl.CODE_NOT_WELL_FORMED, es.getItem(0).getCode());
        assertEquals(2, es.getItem(0).getLineNumber());
    }

    @Test
    public void jsonReadAndWrite() throws Exception
    {
        ElemInfo root = orders();
        ExecutionStatusImpl es = new ExecutionStatusImpl(null);
        DataNode doc = read(new JsonFormat(), "{\"order\":[{\"id\":7,\"status\":\"new\",\"item\":[{\"name\":\"pen\","
            + "\"price\":1.5}]},{\"id\":\"x\",\"item\":{\"name\":\"ink\"}}]}", root, es);
        assertEquals(2, doc._children.size());
        // The JSON number 1.5 is kept as the text 1.5.
        assertEquals("1.5", doc._children.get(0).getChild("item").getChild("price")._value);
        // "x" is not an integer
        DocFormat.check(doc, es, 1);
        assertEquals(StatusItemImpl.CODE_INVALID_VALUE, es.getItem(0).getCode());

        // repeating elements are arrays even with one item; typed leaves are numbers
        assertEquals("{\"order\":[{\"id\":7,\"status\":\"new\",\"item\":[{\"name\":\"pen\",\"price\":1.5}]},"
            + "{\"id\":\"x\",\"item\":[{\"name\":\"ink\"}]}]}", write(new JsonFormat(), doc, root, false));
        assertTrue(write(new JsonFormat(), doc, root, true).contains("\n"));
    }

    @Test
    public void jsonSyntaxErrorIsReported()
    {
        ExecutionStatusImpl es = new ExecutionStatusImpl(null);
        assertNull(read(new JsonFormat(), "{\"order\":\n[{\"id\":1,}]}", orders(), es));
        assertEquals(StatusItemImpl.CODE_NOT_WELL_FORMED, es.getItem(0).getCode());
        assertEquals(2, es.getItem(0).getLineNumber());
    }

    @Test
    public void delimitedReadAndWrite() throws Exception
    {
        ElemInfo root = rows();
        // The first field of the record ends at | instead of the comma that separates b and c.
        root.getRecord()._children.get(0)._terminator = "|";
        DelimitedFormat f = new DelimitedFormat();
        // Together with the newline setting, this makes "skip me" ignored.
        f._numRowsSkip = 1;
        f._recordStopLists = true;
        f._newLine = "\n";
        ExecutionStatusImpl es = new ExecutionStatusImpl(null);
        DataNode doc = read(f, "skip me\nA|1,x\nB|2,y,extra\n", root, es);
        assertEquals(2, doc._children.size());
        DataNode b = doc._children.get(1);
        assertEquals("B", b.getChild("a")._value);
        assertEquals("y", b.getChild("c")._value);
        // b starts at column 3, just after B|.
        assertEquals(3, b.getChild("b")._column);
        // the rest of the second record is not in the structure
        assertEquals(StatusItemImpl.CODE_UNKNOWN_ELEM, es.getItem(0).getCode());
        // The recorded stop lists show, for each field path, the strings that can end it: a ends
        // at | or the line end, and c at a comma or the line end.
        assertEquals("[|, \n]", f.getRecordedStopLists().get("rows/row/a").toString());
        assertEquals("[,, \n]", f.getRecordedStopLists().get("rows/row/c").toString());

        // Neither the skipped line nor extra is written back.
        assertEquals("A|1,x\nB|2,y\n", write(f, doc, root, false));
        f._positional = true;
        for (ElemInfo e : root.getRecord()._children)
            e._length = 3;
        // Positional output pads each field to its length of 3 with trailing spaces and writes no
        // delimiters.
        assertEquals("A  1  x  \nB  2  y  \n", write(f, doc, root, false));
    }
}
