/*
 * Builds one sample structure, orders, in a fresh runtime and exports it three ways. The Avro test
 * parses the exporter's schema text back and checks names, documentation, optional and repeated
 * fields, decimal scale, enum symbols and the timestamp type, then the root-wrapping and
 * empty-structure cases. The Java test compiles the generated source against the XStream jar with
 * the system compiler, loads it through a child class loader and reads a sample document with it.
 * The CSV tests split the listings of the structure and of a map built on it into CRLF lines.
 */
package com.valtano.transform.exporting;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.tools.ToolProvider;

import org.apache.avro.LogicalTypes;
import org.apache.avro.Schema;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valtano.base.AppRuntimeImpl;
import com.valtano.transform.Types;
import com.valtano.transform.func.FuncLibrary;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.map.MapTypes;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNodeImpl;
import com.valtano.transform.struct.StructTypes;

/** A structure exported as an Avro schema, as XStream-bound Java source and as a CSV listing. */
class ExportersTest {

    /**
     * Each instance registers the structure, function library and map node types in its own
     * runtime before any getType call below.
     */
    AppRuntimeImpl runtime = new AppRuntimeImpl(null, null);
    {
        StructTypes.addTypes(runtime, runtime.getNodeTypeManager());
        FuncLibrary.addTypes(runtime, runtime.getNodeTypeManager());
        MapTypes.addTypes(runtime, runtime.getNodeTypeManager());
    }

    ElemNode elem(ElemNode parent, String name, int dataType) {
        // Creates a node of type 167 as an ElemNode with the given name and data type and, when a
        // parent is given, adds it to that parent at position -1.
        ElemNode e = (ElemNode)runtime.getType(167).createNode();
        e.setName(name);
        e.setDataType(dataType);
        if (parent != null)
            parent.addChild(-1, e);
        return e;
    }

    /** order(@id int, customer-name string 0..1, item 0..n (sku, qty, price 2 decimals), status NEW|SHIPPED, created dateTime). */
    StructNodeImpl orders() {
        // Creates a node of type 150 as the structure and sets the documented order element as its
        // root.
        StructNodeImpl s = (StructNodeImpl)runtime.getType(150).createNode();
        s.setName("orders");
        ElemNode root = elem(null, "order", Types.NONE);
        root.setDocumentation("An order");
        s.setRootElem(root);
        elem(root, "id", Types.INTEGER).setElemType(1);
        elem(root, "customer-name", Types.STRING).setOccurMinTimes(0);
        ElemNode item = elem(root, "item", Types.NONE);
        item.setOccurMinTimes(0);
        item.setOccurMaxTimes(-1);
        elem(item, "sku", Types.STRING);
        elem(item, "qty", Types.INTEGER);
        elem(item, "price", Types.DECIMAL).setDecimalPositions(2);
        ElemNode status = elem(root, "status", Types.STRING);
        elem(status, "NEW", Types.NONE).setElemType(5);
        elem(status, "SHIPPED", Types.NONE).setElemType(5);
        elem(root, "created", Types.DATETIME);
        return s;
    }

    @Test
    void avroSchemaOfAStructure() {
        // The factory is given null; documentation and the namespace are set before the first
        // export.
        ExporterAvro exporter = ExporterAvroFactory.create(null);
        exporter.setIncludeDocumentation(true);
        exporter.setAvroNamespace("com.acme");
        // The schema is printed and parsed again, so the checks run on text that Avro's own parser
        // accepts.
        Schema schema = new Schema.Parser().parse(exporter.exportStructure(orders()).toString());
        assertEquals("com.acme.order", schema.getFullName());
        assertEquals("An order", schema.getDoc());
        assertEquals(Schema.Type.INT, schema.getField("id").schema().getType());
        // customer-name, with min occurs 0, becomes a union of null and string, with null first.
        assertEquals(List.of(Schema.Type.NULL, Schema.Type.STRING),
            schema.getField("customer_name").schema().getTypes().stream().map(Schema::getType).toList());
        // A hyphen is not allowed in an Avro name, so the field becomes customer_name and the
        // element's own name is kept as a property; id, whose name is unchanged, has no such
        // property.
        assertEquals("customer-name", schema.getField("customer_name").getProp(ExporterAvro.PROP_ORIGINAL_NAME));
        assertNull(schema.getField("id").getProp(ExporterAvro.PROP_ORIGINAL_NAME));
        // item, with max occurs -1, becomes an array, and its price keeps its 2 decimal positions
        // as the decimal scale.
        Schema item = schema.getField("item").schema();
        assertEquals(Schema.Type.ARRAY, item.getType());
        assertEquals(2, ((LogicalTypes.Decimal)item.getElementType().getField("price").schema().getLogicalType()).getScale());
        // The two children of status become the enum symbols, in child order.
        assertEquals(List.of("NEW", "SHIPPED"), schema.getField("status").schema().getEnumSymbols());
        assertEquals("timestamp-millis", schema.getField("created").schema().getLogicalType().getName());

        // With the root exported and documentation off, the record takes the structure's name and
        // its first field holds the order record, now without doc.
        exporter.setExportRootElement(true);
        exporter.setIncludeDocumentation(false);
        Schema wrapped = exporter.exportStructure(orders());
        assertEquals("orders", wrapped.getName());
        assertEquals("order", wrapped.getFields().get(0).schema().getName());
        assertNull(wrapped.getFields().get(0).schema().getDoc());

        // A structure with no root element exports as a record with no fields while the root is
        // wrapped; without wrapping the exporter throws ExporterAvroException.
        StructNodeImpl empty = (StructNodeImpl)runtime.getType(150).createNode();
        empty.setName("empty");
        assertTrue(exporter.exportStructure(empty).getFields().isEmpty());
        exporter.setExportRootElement(false);
        assertThrows(ExporterAvroException.class, () -> exporter.exportStructure(empty));
    }

    @Test
    void javaSourceCompilesAndReadsTheDocument(@TempDir Path dir) throws Exception {
        // The XStream exporter's setters chain; with dateTime mapped to LocalDateTime the created
        // field is declared as java.time.LocalDateTime.
        InputStream in = new ExporterJavaXStream().setPackageName("com.acme.model").setMapDateTimeTolocalDateTime(true)
            .exportStructure(orders(), null);
        String source = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(source.contains("private java.time.LocalDateTime created;"), source);
        Path file = dir.resolve("com/acme/model/Orders.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, source);

        // Finds the jar or folder that holds the XStream class, to serve as the compile class
        // path.
        String xstream = new File(Class.forName("com.thoughtworks.xstream.XStream").getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // The compiler returns 0 on success; the source is the failure message, so a compile error
        // shows the generated code.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", xstream, "-d", dir.toString(), file.toString()), source);
        // The loader's parent is the test's own loader, so XStream resolves from there while the
        // compiled classes come from dir; try-with-resources closes the loader.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { dir.toUri().toURL() }, getClass().getClassLoader())) {
            Class<?> orders = loader.loadClass("com.acme.model.Orders");
            // createXStream is called as a static method on Orders, and fromXML reads a sample
            // with id 7 as an attribute and two items, the second without a price.
            Object x = orders.getMethod("createXStream").invoke(null);
            Method fromXML = x.getClass().getMethod("fromXML", String.class);
            Object order = fromXML.invoke(x, "<order id='7'><customer-name>Ann</customer-name><item><sku>A</sku><qty>2</qty>"
                + "<price>1.50</price></item><item><sku>B</sku><qty>1</qty></item><status>NEW</status></order>");
            assertEquals(7, orders.getMethod("getId").invoke(order));
            assertEquals("Ann", orders.getMethod("getCustomerName").invoke(order));
            List<?> items = (List<?>)orders.getMethod("getItem").invoke(order);
            assertEquals(2, items.size());
            // The first item's price comes back as the BigDecimal 1.50, keeping the scale written
            // in the XML.
            assertEquals(new java.math.BigDecimal("1.50"), items.get(0).getClass().getMethod("getPrice").invoke(items.get(0)));
        }
    }

    @Test
    void csvListingOfAStructure() throws Exception {
        StringWriter out = new StringWriter();
        orders().exportToCsv(out);
        // One header plus one line per node: order, id, customer-name, item, sku, qty, price,
        // status, NEW, SHIPPED and created make 11 lines, so 12 in all, with item at index 4.
        String[] lines = out.toString().split("\r\n");
        assertEquals("Path,Kind,Group,Data type,Min occurs,Max occurs,Size,Documentation", lines[0]);
        // The root line shows min and max 1, size any, and its documentation in the last column.
        assertEquals("/order,Element,None,None,1,1,any,An order", lines[1]);
        assertEquals("/order/@id,Attribute,None,Integer,1,1,any,", lines[2]);
        // Max occurs -1 is listed as unbounded.
        assertEquals("/order/item,Element,None,None,0,unbounded,any,", lines[4]);
        assertEquals(12, lines.length);
    }

    @Test
    void csvListingOfAMap() throws Exception {
        // Creates a node of type 190 as a MapNode and gives it orders as its output structure; an
        // expression is then set on the second child of the output map element.
        MapNode map = (MapNode)runtime.getType(190).createNode();
        map.setOutputStruct(orders());
        ((MapElemNode)map.getOutputMapElem().getChildAt(1)).setExprText(6, "\"Ann\"");
        StringWriter out = new StringWriter();
        map.exportToCsv(out);
        String[] lines = out.toString().split("\r\n");
        // The map listing has a header, then for each path its loop, condition and value; lines[2]
        // is id, with nothing set.
        assertEquals("Path,Loop,Condition,Value", lines[0]);
        assertEquals("/order/@id,,,", lines[2]);
        // The expression text, itself a quoted literal, has each quote doubled and is wrapped in
        // quotes, as CSV fields with quotes require.
        assertEquals("/order/customer-name,,,\"\"\"Ann\"\"\"", lines[3]);
    }
}
