/*
 * Builds a structure node named Orders holding an item a, which in turn holds an item b, then
 * exports it to CSV and compares the whole text.
 */
package com.valtano.base;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringWriter;

import org.junit.jupiter.api.Test;

/** The CSV export of a node tree: a row per node, depth first, with the properties met as columns. */
class ExportToCsvTest {

    public static class Doc extends BaseMainNodeImpl { }

    /**
     * Item adds an int size property, which the export writes as the size column after
     * description.
     */
    public static class Item extends BaseNodeImpl {
        private int _size;
        public int getSize() { return _size; }
        public void setSize(int size) { _size = size; }
    }

    @Test
    void writesOneQuotedRowPerNode() throws Exception {
        BaseTypeNode docType = new BaseTypeNode(null, 150, "Structure", Doc.class);
        BaseTypeNode itemType = new BaseTypeNode(null, 167, "Element", Item.class);
        BaseNodeImpl doc = (BaseNodeImpl)docType.createNode();
        doc.setName("Orders");
        Item a = (Item)itemType.createNode();
        a.setName("a");
        a.setDescription("one, \"two\"");
        a.setSize(3);
        Item b = (Item)itemType.createNode();
        b.setName("b");
        doc.addChild(-1, a);
        a.addChild(-1, b);

        StringWriter out = new StringWriter();
        doc.exportToCsv(out);
        // Rows end in CRLF. a's description, holding a comma and quotes, is quoted with its inner
        // quotes doubled. Orders has neither property, so both of its cells are empty. b's unset
        // size prints as 0, and its path joins the names below the root with a slash.
        assertEquals("Path,Type,description,size\r\n"
                     + "Orders,Structure,,\r\n"
                     + "a,Element,\"one, \"\"two\"\"\",3\r\n"
                     + "a/b,Element,,0\r\n", out.toString());
    }
}
