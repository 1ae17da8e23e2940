package com.valtano.transform.runtime.rep;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtano.base.BaseNodeImpl;
import com.valtano.transform.expr.ExprHolderNode;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.rep.avro.AvroRepNode;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.MapExecutionContextInternal;
import com.valtano.transform.runtime.MapRuntimeImpl;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.runtime.RuntimeFactoryInternal;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.io.Encoder;
import org.apache.avro.io.EncoderFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each representation of issue 9 read into a structure and written from it, through maps between
 * the representation and XML.
 */
public class RepFormatsTest
{
    RuntimeEngineInternal _rt;
    ExecutionStatusInternal _status;

    @BeforeEach
    public void setUp()
    {
        _rt = RuntimeFactoryInternal.createRuntime(null, 0);
    }

    ElemNode elem(BaseNodeImpl parent, String name, int min, int max, int dataType)
    {
        ElemNode e = (ElemNode)_rt.getType(167).createNode();
        e.setName(name);
        e.setOccurMinTimes(min);
        e.setOccurMaxTimes(max);
        e.setDataType(dataType);
        if (parent != null)
            parent.addChild(-1, e);
        return e;
    }

    /** A structure with a representation of repType (the default) and an XML one. */
    StructNode struct(ElemNode root, int repType)
    {
        StructNode s = (StructNode)_rt.getType(150).createNode();
        s.setName(root.getName());
        s.setRootElem(root);
        s.setDefaultRep(s.addRep(repType, null));
        s.addRep(172, null);
        return s;
    }

    /** Runs a map from s in rep "from" to s in rep "to" that copies every leaf. */
    byte[] convert(StructNode s, int from, int to, byte[] input) throws Exception
    {
        MapNode map = (MapNode)_rt.getType(190).createNode();
        map.setInputStruct(s);
        map.setOutputStruct(s);
        map.setInputRep((RepNode)s.getRepByType(_rt.getType(from)));
        map.setOutputRep((RepNode)s.getRepByType(_rt.getType(to)));
        copy(map.getInputMapElem(), map.getOutputMapElem());
        MapExecutionContextInternal ec = _rt.getMapExecutionContext();
        ec.setSource(new StreamSource(new ByteArrayInputStream(input)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ec.setResult(new StreamResult(out));
        new MapRuntimeImpl(_rt, map).run(ec);
        _status = ec.getExecutionStatusInternal();
        return out.toByteArray();
    }

    static void copy(MapElemNode in, MapElemNode out) throws Exception
    {
        for (MapElemNode o : out.getMapElemChildren())
            for (MapElemNode i : in.getMapElemChildren())
                if (i.getName().equals(o.getName()))
                {
                    if (o.getMapElemChildren().isEmpty())
                        o.setExprText(ExprHolderNode.EXPR_VALUE, "{" + i.getRefText() + "}");
                    else
                        copy(i, o);
                }
    }

    String convert(StructNode s, int from, int to, String input) throws Exception
    {
        return new String(convert(s, from, to, input.getBytes(StandardCharsets.ISO_8859_1)), StandardCharsets.ISO_8859_1);
    }

    static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    @Test
    public void avroBinaryAndJson() throws Exception
    {
        ElemNode root = elem(null, "order", 1, 1, 0);
        elem(root, "id", 1, 1, 3);
        elem(root, "note", 0, 1, 2);
        ElemNode item = elem(root, "item", 0, -1, 0);
        elem(item, "name", 1, 1, 2);
        elem(item, "day", 1, 1, 7);
        StructNode s = struct(root, 179);
        // binary written by Avro itself with the same schema as text
        Schema schema = new Schema.Parser().parse("{\"type\":\"record\",\"name\":\"o\",\"fields\":[{\"name\":\"id\",\"type\":\"int\"},"
            + "{\"name\":\"note\",\"type\":[\"null\",\"string\"]},{\"name\":\"item\",\"type\":{\"type\":\"array\",\"items\":"
            + "{\"type\":\"record\",\"name\":\"i\",\"fields\":[{\"name\":\"name\",\"type\":\"string\"},"
            + "{\"name\":\"day\",\"type\":{\"type\":\"int\",\"logicalType\":\"date\"}}]}}}]}");
        GenericData.Record o = new GenericData.Record(schema);
        GenericData.Record i = new GenericData.Record(schema.getField("item").schema().getElementType());
        i.put("name", "pen");
        i.put("day", 19844);
        o.put("id", 7);
        o.put("item", java.util.List.of(i));
        ByteArrayOutputStream bin = new ByteArrayOutputStream();
        bin.write(new byte[] { 0, 0, 0, 0, 1 }); // a registry header, skipped
        Encoder e = EncoderFactory.get().binaryEncoder(bin, null);
        new GenericDatumWriter<Object>(schema).write(o, e);
        e.flush();
        AvroRepNode avro = (AvroRepNode)s.getRepByType(_rt.getType(179));
        avro.setAvroSerializeRaw(true);
        avro.setSkip(5);
        String xml = XML + "<order><id>7</id><item><name>pen</name><day>2024-05-01</day></item></order>";
        assertEquals(xml, new String(convert(s, 179, 172, bin.toByteArray()), StandardCharsets.UTF_8));
        assertTrue(_status.isEmpty(), _status.toString());
        avro.setSkip(0);
        byte[] expected = java.util.Arrays.copyOfRange(bin.toByteArray(), 5, bin.size());
        assertArrayEquals(expected, convert(s, 172, 179, xml.getBytes(StandardCharsets.UTF_8)));
        // JSON encoding: the optional note is a union
        avro.setAvroSerializeRaw(false);
        String json = "{\"id\":7,\"note\":{\"string\":\"hi\"},\"item\":[{\"name\":\"pen\",\"day\":19844}]}";
        assertEquals(json, convert(s, 172, 179, XML + "<order><id>7</id><note>hi</note><item><name>pen</name><day>2024-05-01</day></item></order>"));
        assertEquals(XML + "<order><id>7</id><note>hi</note><item><name>pen</name><day>2024-05-01</day></item></order>", convert(s, 179, 172, json));
        // a value that does not fit the schema is an error, not an exception
        convert(s, 172, 179, XML + "<order><id>x</id></order>");
        assertEquals(4, _status.getOverallSeverity());
    }

    ElemNode field(ElemNode parent, String name, int dataType, int format, int size, int decimals)
    {
        ElemNode e = elem(parent, name, 1, 1, dataType);
        e.setDataFormat(format);
        e.setMaxSize(size);
        e.setDecimalPositions(decimals);
        return e;
    }

    @Test
    public void cobolEbcdicRecord() throws Exception
    {
        ElemNode root = elem(null, "CUST", 1, 1, 0);
        field(root, "NAME", 2, 1, 5, 0);
        field(root, "AMT", 5, 3, 3, 2);  // PIC S9(3)V99 COMP-3
        field(root, "QTY", 3, 2, 2, 0);  // PIC S9(4) COMP
        field(root, "BAL", 5, 4, 4, 1);  // PIC S9(3)V9
        ElemNode tags = elem(root, "TAGS", 2, 2, 0);
        field(tags, "TAG", 2, 1, 2, 0);
        ElemNode alt = field(root, "ALT", 2, 1, 4, 0);
        alt.setDocumentation("Redefines TAGS"); // as the COBOL importer marks it
        alt.setOccurMinTimes(0);
        StructNode s = struct(root, 180);
        RepNode rep = (RepNode)s.getRepByType(_rt.getType(180));
        rep.setEncoding("IBM037");
        ((com.valtano.transform.rep.cobol.CobolRepNode)rep).setTrimInput(true);
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        b.write("ANN  ".getBytes("IBM037"));
        b.write(new byte[] { 0x12, 0x34, 0x5d, 0x01, 0x02 });
        b.write("012LABCD".getBytes("IBM037"));
        String xml = XML + "<CUST><NAME>ANN</NAME><AMT>-123.45</AMT><QTY>258</QTY><BAL>-12.3</BAL>"
            + "<TAGS><TAG>AB</TAG></TAGS><TAGS><TAG>CD</TAG></TAGS></CUST>";
        assertEquals(xml, new String(convert(s, 180, 172, b.toByteArray()), StandardCharsets.UTF_8));
        assertTrue(_status.isEmpty(), _status.toString());
        assertArrayEquals(b.toByteArray(), convert(s, 172, 180, xml.getBytes(StandardCharsets.UTF_8)));
        // the redefining item is written over the bytes of TAGS; a short record is an error
        byte[] written = convert(s, 172, 180, (XML + "<CUST><NAME>ANN</NAME><ALT>WXYZ</ALT></CUST>").getBytes(StandardCharsets.UTF_8));
        assertEquals("WXYZ", new String(written, 14, 4, "IBM037"));
        assertEquals(0x0c, written[7]);
        convert(s, 180, 172, java.util.Arrays.copyOf(b.toByteArray(), 12));
        assertEquals(4, _status.getOverallSeverity());
    }
}
