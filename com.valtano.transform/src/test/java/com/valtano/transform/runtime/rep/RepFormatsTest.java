package com.valtano.transform.runtime.rep;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtano.base.BaseNodeImpl;
import com.valtano.transform.exporting.ExporterAvroFactory;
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
 * Each representation read into a structure and written from it, through maps between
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
                    if (o.getMapElemChildren().isEmpty() || o.getElemNode().isEnum())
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

    @Test
    public void avroUsesTheExportedSchema() throws Exception
    {
        // a name Avro refuses, an enumeration, a map and a choice of groups, as the .avsc export has them
        ElemNode root = elem(null, "order", 1, 1, 0);
        elem(root, "order-id", 1, 1, 3);
        ElemNode status = elem(root, "status", 1, 1, 2);
        elem(status, "NEW", 1, 1, 0).setElemType(5);
        elem(status, "SHIPPED", 1, 1, 0).setElemType(5);
        ElemNode attrs = elem(root, "attrs", 0, -1, 0);
        attrs.setGroupType(6);
        elem(attrs, "key", 1, 1, 2);
        elem(attrs, "value", 1, 1, 2);
        ElemNode pay = elem(root, "pay", 1, 1, 0);
        pay.setGroupType(3);
        elem(elem(pay, "card", 0, 1, 0), "no", 1, 1, 2);
        elem(elem(pay, "cash", 0, 1, 0), "sum", 1, 1, 3);
        StructNode s = struct(root, 179);
        assertEquals(ExporterAvroFactory.create(null).exportStructure(s), new AvroFormat().schemaOf(RepRuntimeImpl.buildInfo(root)));
        String json = "{\"order_id\":7,\"status\":\"SHIPPED\",\"attrs\":{\"map\":{\"color\":\"red\"}},\"pay\":{\"cash\":{\"sum\":12}}}";
        String xml = XML + "<order><order-id>7</order-id><status>SHIPPED</status><attrs><key>color</key><value>red</value></attrs><pay><cash><sum>12</sum></cash></pay></order>";
        assertEquals(json, convert(s, 172, 179, xml));
        assertEquals(xml, convert(s, 179, 172, json));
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

    @Test
    public void cobolFloatCutShortIsAnError() throws Exception
    {
        ElemNode root = elem(null, "REC", 1, 1, 0);
        field(root, "ID", 2, 1, 2, 0);
        field(root, "RATE", 6, 2, 8, 0);  // COMP-2
        StructNode s = struct(root, 180);
        // the data ends after 4, then 3 of RATE's 8 bytes
        assertEquals(XML + "<REC><ID>AB</ID><RATE/></REC>", convert(s, 180, 172, "AB\u0040\u0009\u0021\u00fb"));
        assertEquals(4, _status.getOverallSeverity());
        assertEquals(XML + "<REC><ID>AB</ID><RATE/></REC>", convert(s, 180, 172, "AB\u0040\u0009\u0021"));
        assertEquals(4, _status.getOverallSeverity());
    }

    @Test
    public void cobolDisplayNumberKeepsItsSign() throws Exception
    {
        ElemNode root = elem(null, "REC", 1, 1, 0);
        field(root, "QTY", 3, 1, 5, 0);  // PIC 9(5)
        StructNode s = struct(root, 180);
        String xml = XML + "<REC><QTY>-42</QTY></REC>";
        assertEquals(xml, convert(s, 180, 172, convert(s, 172, 180, xml)));
    }

    /** A segment with leaf data elements. */
    ElemNode seg(ElemNode parent, String tag, int min, int max, String... fields)
    {
        ElemNode e = elem(parent, tag, min, max, 0);
        for (String f : fields)
            elem(e, f, 0, 1, 2);
        return e;
    }

    @Test
    public void ediX12AndEdifact() throws Exception
    {
        ElemNode root = elem(null, "PO", 1, 1, 0);
        seg(root, "ST", 1, 1, "ST01", "ST02");
        ElemNode beg = seg(root, "BEG", 1, 1, "BEG01", "BEG02");
        seg(beg, "BEG03", 0, 1, "C1", "C2");
        ElemNode loop = elem(root, "N1loop", 0, -1, 0);
        seg(loop, "N1", 1, 1, "N101", "N102");
        seg(loop, "N3", 0, 1, "N301");
        seg(root, "SE", 1, 1, "SE01", "SE02");
        StructNode s = struct(root, 171);
        String x12 = "ST*850*0001~BEG*00*SA*A:B~N1*ST*Ann~N3*Main St~N1*BT*Bob~SE*6*0001~";
        String xml = XML + "<PO><ST><ST01>850</ST01><ST02>0001</ST02></ST><BEG><BEG01>00</BEG01><BEG02>SA</BEG02>"
            + "<BEG03><C1>A</C1><C2>B</C2></BEG03></BEG><N1loop><N1><N101>ST</N101><N102>Ann</N102></N1><N3><N301>Main St</N301>"
            + "</N3></N1loop><N1loop><N1><N101>BT</N101><N102>Bob</N102></N1></N1loop><SE><SE01>6</SE01><SE02>0001</SE02></SE></PO>";
        assertEquals(xml, convert(s, 171, 172, x12));
        assertTrue(_status.isEmpty(), _status.toString());
        assertEquals(x12, convert(s, 172, 171, xml));
        // EDIFACT: separators from UNA, released characters
        com.valtano.transform.rep.edi.EdiRepNode rep = (com.valtano.transform.rep.edi.EdiRepNode)s.getRepByType(_rt.getType(171));
        rep.setEdiType(1);
        rep.setEdifactIncludeUna(true);
        String edifact = "UNA:+.? 'ST+850+0001'BEG+00+S?+A+A:B'SE+6+0001'";
        String xml2 = XML + "<PO><ST><ST01>850</ST01><ST02>0001</ST02></ST><BEG><BEG01>00</BEG01><BEG02>S+A</BEG02>"
            + "<BEG03><C1>A</C1><C2>B</C2></BEG03></BEG><SE><SE01>6</SE01><SE02>0001</SE02></SE></PO>";
        assertEquals(xml2, convert(s, 171, 172, edifact));
        assertEquals(edifact, convert(s, 172, 171, xml2));
        // a segment the structure does not have is reported and skipped
        convert(s, 171, 172, "ST+850+1'XYZ+1'SE+1+1'");
        assertEquals(com.valtano.transform.runtime.StatusItemImpl.CODE_UNKNOWN_ELEM, _status.getItem(0).getCode());
    }

    @Test
    public void x12DatesAndTimesAreDatesAndTimes() throws Exception
    {
        ElemNode root = elem(null, "PO", 1, 1, 0);
        ElemNode beg = seg(root, "BEG", 1, 1, "BEG01", "BEG05", "BEG06", "BEG07");
        ((ElemNode)beg.getChildAt(1)).setDataType(7);
        ((ElemNode)beg.getChildAt(2)).setDataType(8);
        ((ElemNode)beg.getChildAt(3)).setDataType(8);
        StructNode s = struct(root, 171);
        String x12 = "BEG*00*20240115*1230*123045~";
        String xml = XML + "<PO><BEG><BEG01>00</BEG01><BEG05>2024-01-15</BEG05><BEG06>12:30</BEG06><BEG07>12:30:45</BEG07></BEG></PO>";
        assertEquals(xml, convert(s, 171, 172, x12));
        assertTrue(_status.isEmpty(), _status.toString());
        assertEquals(x12, convert(s, 172, 171, xml));
    }

    @Test
    public void mapRepresentationReadsAndWritesJson() throws Exception
    {
        ElemNode root = elem(null, "order", 1, 1, 0);
        elem(root, "customer", 1, 1, 2);
        StructNode s = struct(root, 178);
        String xml = XML + "<order><customer>Ann</customer></order>";
        assertEquals(xml, convert(s, 178, 172, "{\"customer\":\"Ann\"}"));
        assertTrue(_status.isEmpty(), _status.toString());
        assertEquals("{\"customer\":\"Ann\"}", convert(s, 172, 178, xml).replaceAll("\\s", ""));
    }

    @Test
    public void hl7Message() throws Exception
    {
        ElemNode root = elem(null, "ADT", 1, 1, 0);
        seg(root, "MSH", 1, 1, "MSH.1", "MSH.2", "MSH.3");
        ElemNode pid = seg(root, "PID", 1, 1, "PID.1");
        ElemNode ids = seg(pid, "PID.3", 0, -1, "ID", "TYPE");
        StructNode s = struct(root, 182);
        String hl7 = "MSH|^~\\&|A\\F\\B\rPID|1|7^MR~8^SS\r";
        String xml = XML + "<ADT><MSH><MSH.1>|</MSH.1><MSH.2>^~\\&amp;</MSH.2><MSH.3>A|B</MSH.3></MSH><PID><PID.1>1</PID.1>"
            + "<PID.3><ID>7</ID><TYPE>MR</TYPE></PID.3><PID.3><ID>8</ID><TYPE>SS</TYPE></PID.3></PID></ADT>";
        assertEquals(xml, convert(s, 182, 172, hl7.replace("\r", "\r\n")));
        assertTrue(_status.isEmpty(), _status.toString());
        assertEquals(hl7, convert(s, 172, 182, xml));
    }

    @Test
    public void sapIdocFlatRecords() throws Exception
    {
        ElemNode root = elem(null, "ORDERS05", 1, 1, 0);
        ElemNode idoc = elem(root, "IDOC", 1, -1, 0);
        ElemNode k01 = seg(idoc, "E1EDK01", 1, 1, "CURCY", "BELNR");
        ((ElemNode)k01.getChildAt(0)).setMaxSize(3);
        ((ElemNode)k01.getChildAt(1)).setMaxSize(10);
        ElemNode p01 = seg(idoc, "E1EDP01", 0, -1, "POSEX");
        ((ElemNode)p01.getChildAt(0)).setMaxSize(6);
        ElemNode p19 = seg(p01, "E1EDP19", 0, 1, "IDTNR");
        ((ElemNode)p19.getChildAt(0)).setMaxSize(5);
        StructNode s = struct(root, 181);
        ((com.valtano.transform.rep.idocs.SapIDocsRepNode)s.getRepByType(_rt.getType(181))).setIdoctyp("ORDERS05");
        String xml = XML + "<ORDERS05><IDOC><E1EDK01><CURCY>EUR</CURCY><BELNR>4711</BELNR></E1EDK01>"
            + "<E1EDP01><POSEX>10</POSEX><E1EDP19><IDTNR>M-1</IDTNR></E1EDP19></E1EDP01><E1EDP01><POSEX>20</POSEX></E1EDP01></IDOC></ORDERS05>";
        String[] lines = convert(s, 172, 181, xml).split("\n");
        assertEquals(5, lines.length);
        assertEquals(524, lines[0].length());
        assertEquals("EDI_DC40", lines[0].substring(0, 8));
        assertEquals("ORDERS05", lines[0].substring(39, 47));
        assertEquals("E1EDP19", lines[3].substring(0, 7));
        assertEquals("000003000002" + "03" + "M-1  ", lines[3].substring(49, 68));
        assertEquals(1063, lines[1].length());
        assertEquals(xml, convert(s, 181, 172, String.join("\n", lines)));
        assertTrue(_status.isEmpty(), _status.toString());
    }

    @Test
    public void ncpdpClaim() throws Exception
    {
        ElemNode root = elem(null, "Claim", 1, 1, 0);
        ElemNode hdr = seg(root, "HDR", 1, 1, "BIN", "VER", "TC");
        ((ElemNode)hdr.getChildAt(0)).setMaxSize(6);
        ((ElemNode)hdr.getChildAt(1)).setMaxSize(2);
        ((ElemNode)hdr.getChildAt(2)).setMaxSize(2);
        seg(root, "AM01", 0, 1, "C4", "CA");
        ElemNode claim = seg(elem(root, "TRANS", 1, -1, 0), "AM07", 1, 1, "D2", "D9");
        ((ElemNode)claim.getChildAt(1)).setDataType(5);
        ((ElemNode)claim.getChildAt(1)).setDecimalPositions(2);
        StructNode s = struct(root, 176);
        String fs = "\u001C", gs = "\u001D", ss = "\u001E";
        String ncpdp = "610066D0B1" + ss + fs + "AM01" + fs + "C419620615" + fs + "CAJOHN"
            + gs + ss + fs + "AM07" + fs + "D2123456" + fs + "D91025{" + gs + ss + fs + "AM07" + fs + "D2123457" + fs + "D9250J";
        String xml = XML + "<Claim><HDR><BIN>610066</BIN><VER>D0</VER><TC>B1</TC></HDR><AM01><C4>19620615</C4><CA>JOHN</CA></AM01>"
            + "<TRANS><AM07><D2>123456</D2><D9>102.50</D9></AM07></TRANS><TRANS><AM07><D2>123457</D2><D9>-25.01</D9></AM07></TRANS></Claim>";
        assertEquals(xml, convert(s, 176, 172, ncpdp));
        assertTrue(_status.isEmpty(), _status.toString());
        assertEquals(ncpdp, convert(s, 172, 176, xml));
        // fields are matched by their id in any order; an unknown id is reported
        assertEquals(xml, convert(s, 176, 172, ncpdp.replace(fs + "C419620615" + fs + "CAJOHN", fs + "CAJOHN" + fs + "ZZ1" + fs + "C419620615")));
        assertEquals(com.valtano.transform.runtime.StatusItemImpl.CODE_UNKNOWN_ELEM, _status.getItem(0).getCode());
    }
}
