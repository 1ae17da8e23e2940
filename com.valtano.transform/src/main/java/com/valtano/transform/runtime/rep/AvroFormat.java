/*
 * Reads one Avro datum into a DataNode tree of a structure element, and writes such a tree back as
 * one datum. Schemas come from schemaOf, which asks ExporterAvro for the element's schema. Reading
 * walks the datum and its schema together in fill and add, matching record fields to child
 * elements through child and union branches through alternative. Writing walks the schema instead,
 * in datum and value, pulling each field's nodes from the tree and turning leaf text into Avro
 * primitives. The field-to-element maps built by child are cached in _fields per element, shared
 * by both directions and kept as long as the format.
 */
package com.valtano.transform.runtime.rep;

import com.valtano.transform.exporting.ExporterAvro;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.StatusItemImpl;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.avro.AvroRuntimeException;
import org.apache.avro.LogicalTypes;
import org.apache.avro.Schema;
import org.apache.avro.file.DataFileStream;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.Decoder;
import org.apache.avro.io.DecoderFactory;
import org.apache.avro.io.Encoder;
import org.apache.avro.io.EncoderFactory;

/**
 * Avro (rep 179) with Apache Avro. The schema is the one the structure exports to (ExporterAvro's,
 * without the structure's wrapper record); Avro maps of other writers are read too. The root datum
 * is written in the binary encoding when "serialize raw" is set, else in the JSON encoding; reading
 * skips the first bytes asked for and also takes Avro container files, with the file's schema.
 */
public class AvroFormat extends DocFormat
{
    /**
     * Namespace handed to ExporterAvro when set; null keeps the exporter's own.
     */
    public String  _namespace;
    /**
     * True selects the binary encoding and false the JSON encoding, for both reading and writing;
     * container files found on read are taken whatever it says.
     */
    public boolean _raw;
    /**
     * Count of leading input bytes dropped before reading; writing does not use it.
     */
    public int     _skip;

    /**
     * For each element, ExporterAvro's field names mapped to the child elements they stand for;
     * filled lazily by child.
     */
    private final Map<ElemInfo, Map<String, ElemInfo>> _fields = new HashMap<>();

    /** The Avro schema of a structure element: the one the structure exports to (ExporterAvro). */
    public Schema schemaOf(ElemInfo root)
    {
        // A new exporter is made on every call, so the schema is built again for each read, each
        // write and each datumSchema fallback.
        ExporterAvro exporter = new ExporterAvro(null);
        if (_namespace != null)
            exporter.setAvroNamespace(_namespace);
        return exporter.exportElement((ElemNode)root._node);
    }

    private static boolean isMap(ElemInfo e)
    {
        // An element counts as a map entry only with exactly two children named key and then
        // value; add and value rely on index 0 being the key and index 1 the value.
        return e._children.size() == 2 && e._children.get(0)._name.equals("key") && e._children.get(1)._name.equals("value");
    }

    /** Whether e's type is the union of its alternatives' records. */
    private static boolean isUnion(ElemInfo e)
    {
        // Elements without an ElemNode fall back to their group type being 3.
        return (e._node instanceof ElemNode) ? ExporterAvro.isUnion((ElemNode)e._node) : e._groupType == 3;
    }

    /** The element of field f of e's record: by ExporterAvro's field name, else by its own name. */
    private ElemInfo child(ElemInfo e, Schema.Field f)
    {
        // The first lookup for an element builds its whole name map; later fields of the same
        // element reuse it.
        ElemInfo ci = _fields.computeIfAbsent(e, k -> {
            Map<String, ElemInfo> m = new HashMap<>();
            if (k._node instanceof ElemNode)
                ExporterAvro.fieldElems((ElemNode)k._node).forEach((n, c) -> m.put(n, byNode(k, c)));
            return m;
        }).get(f.name());
        // A field ExporterAvro does not list is looked up by the element's own child name, first
        // with false and then with true as getChild's second argument; null means the field is
        // skipped on read and given an empty node list on write.
        if (ci == null)
            ci = e.getChild(f.name(), false);
        return (ci != null) ? ci : e.getChild(f.name(), true);
    }

    /** The element of alternative alt of the union s of choice e: by name, else by position. */
    private static ElemInfo alternative(ElemInfo e, Schema s, Schema alt)
    {
        ElemInfo ci = e.getChild(alt.getName(), false);
        // i is alt's position among the union's non-null branches: for a union of null, A and B,
        // with alt B, i is 1.
        int i = 0;
        for (Schema t : s.getTypes())
        {
            if (t == alt)
                break;
            if (t.getType() != Schema.Type.NULL)
                i++;
        }
        // Without a child named like alt, the i-th child ExporterAvro lists for the element is
        // used, then the element's own i-th child; an i past both ends gives null.
        if (ci == null && e._node instanceof ElemNode && i < ExporterAvro.children((ElemNode)e._node).size())
            ci = byNode(e, ExporterAvro.children((ElemNode)e._node).get(i));
        return (ci != null || i >= e._children.size()) ? ci : e._children.get(i);
    }

    private static ElemInfo byNode(ElemInfo e, Object node)
    {
        // Matches by identity of the structure node; null when no child of e wraps it.
        for (ElemInfo c : e._children)
        {
            if (c._node == node)
                return c;
        }
        return null;
    }

    @Override
    public DataNode read(InputStream in, String systemId, ElemInfo root, ExecutionStatusInternal status)
    {
        try
        {
            in = new BufferedInputStream(in);
            // skipNBytes throws EOFException when fewer than _skip bytes remain, which ends up in
            // the not-well-formed report below.
            in.skipNBytes(_skip);
            // Marking before the four-byte peek and resetting after it leaves the stream at the
            // datum's start for either reader; BufferedInputStream supplies mark support the raw
            // stream may lack.
            in.mark(4);
            byte[] magic = in.readNBytes(4);
            in.reset();
            Object datum;
            // Avro's container magic, the letters Obj then byte 1; such a file carries its own
            // schema, so neither _raw nor the structure's schema applies to it.
            if (magic.length == 4 && magic[0] == 'O' && magic[1] == 'b' && magic[2] == 'j' && magic[3] == 1)
            {
                try (DataFileStream<Object> f = new DataFileStream<>(in, new GenericDatumReader<>()))
                {
                    // An empty container gives a null datum; further data after the first datum
                    // only draws a warning.
                    datum = f.hasNext() ? f.next() : null;
                    if (f.hasNext())
                        status.addItem(2, StatusItemImpl.CODE_TOO_MANY, null, 1)
                            .addDescription(4, root._name, "only the first datum of the file is read");
                }
            }
            else
            {
                Schema schema = schemaOf(root);
                // Without a container header, the datum must match the structure's own schema,
                // read in the encoding _raw selects.
                Decoder d = _raw ? DecoderFactory.get().binaryDecoder(in, null)
                    : DecoderFactory.get().jsonDecoder(schema, in);
                datum = new GenericDatumReader<Object>(schema).read(null, d);
            }
            // The tree is always built under root, even when the datum's schema came from the
            // file; fields without a matching element are dropped by fill.
            DataNode doc = new DataNode(root, null);
            doc._offset = 0;
            fill(doc, datum, datumSchema(datum, root));
            return doc;
        }
        catch (IOException | AvroRuntimeException ex)
        {
            // Any read or schema error ends the read with null and a single error placed at the
            // document's start, whatever the failing position.
            status.addItem(4, StatusItemImpl.CODE_NOT_WELL_FORMED, ex, 1).setLocation(0, 0, systemId, null);
            return null;
        }
    }

    private Schema datumSchema(Object datum, ElemInfo root)
    {
        // A record brings its own schema, which may be the file's; any other datum is read against
        // the structure's schema.
        return (datum instanceof GenericRecord) ? ((GenericRecord)datum).getSchema() : schemaOf(root);
    }

    /** Fills node (of an element) from a datum of schema s. */
    private void fill(DataNode node, Object v, Schema s)
    {
        // Three cases: a union is narrowed to the branch resolveUnion picks for the actual value,
        // a record fills one child per field, and any other non-null value becomes the node's
        // text; a null value leaves the node without text.
        if (s.getType() == Schema.Type.UNION)
        {
            Schema alt = s.getTypes().get(GenericData.get().resolveUnion(s, v));
            // For a choice element, a non-null branch becomes a child node of the matching
            // alternative, and a branch with no alternative adds nothing; a null branch, or a
            // union on an ordinary element, fills this same node with the branch.
            if (isUnion(node._info) && alt.getType() != Schema.Type.NULL)
            {
                // a choice: the branch is one of its child elements
                ElemInfo ci = alternative(node._info, s, alt);
                if (ci != null)
                    fill(node.add(new DataNode(ci, null)), v, alt);
                return;
            }
            fill(node, v, alt);
        }
        else if (v instanceof GenericRecord)
        {
            // Fields are visited in schema order, so child nodes are added in the record's field
            // order rather than the structure's.
            for (Schema.Field f : s.getFields())
            {
                ElemInfo ci = child(node._info, f);
                if (ci != null)
                    add(node, ci, ((GenericRecord)v).get(f.pos()), f.schema());
            }
        }
        else if (v != null)
            node._value = text(v, s);
    }

    /** Adds the nodes of ci for a field value (one per item of an array or map). */
    private void add(DataNode parent, ElemInfo ci, Object v, Schema s)
    {
        // A null in a union field adds no node, so the element does not appear at all.
        if (s.getType() == Schema.Type.UNION && v == null)
            return;
        // For an ordinary element the union is resolved here so arrays and maps inside it get
        // expanded; a choice element keeps the union so fill can pick its alternative.
        if (s.getType() == Schema.Type.UNION && !isUnion(ci))
            s = s.getTypes().get(GenericData.get().resolveUnion(s, v));
        if (s.getType() == Schema.Type.ARRAY)
        {
            // Each array item becomes its own occurrence of ci: an array of three items gives
            // three sibling ci nodes.
            for (Object item : (List<?>)v)
                fill(parent.add(new DataNode(ci, null)), item, s.getElementType());
        }
        else if (s.getType() == Schema.Type.MAP && isMap(ci))
        {
            // Each map entry becomes one ci node holding a key child with the key's text and a
            // value child filled from the entry; a map on an element without key and value
            // children falls through to fill instead.
            for (Map.Entry<?, ?> e : ((Map<?, ?>)v).entrySet())
            {
                DataNode n = parent.add(new DataNode(ci, null));
                n.add(new DataNode(ci._children.get(0), null, e.getKey().toString()));
                fill(n.add(new DataNode(ci._children.get(1), null)), e.getValue(), s.getValueType());
            }
        }
        else
            fill(parent.add(new DataNode(ci, null)), v, s);
    }

    /** The text of a primitive datum. */
    private static String text(Object v, Schema s)
    {
        // A schema without a logical type takes the default branch; logical types are checked
        // before the physical type.
        String lt = (s.getLogicalType() != null) ? s.getLogicalType().getName() : "";
        switch (lt)
        {
        case "decimal":
            // The bytes hold the unscaled two's-complement integer: the bytes of 1235 with scale 2
            // give 12.35.
            return new BigDecimal(new java.math.BigInteger(bytes(v)), ((LogicalTypes.Decimal)s.getLogicalType()).getScale())
                .toPlainString();
        case "date":
            // Days since the epoch become an ISO local date.
            return LocalDate.ofEpochDay(((Number)v).longValue()).toString();
        case "time-millis":
            // Milliseconds of the day scaled to nanoseconds: 3600000 gives 01:00.
            return LocalTime.ofNanoOfDay(((Number)v).longValue() * 1000000L).toString();
        case "timestamp-millis":
            // Epoch milliseconds shown as a UTC local date-time without an offset, which primitive
            // reads back as UTC.
            return LocalDateTime.ofInstant(Instant.ofEpochMilli(((Number)v).longValue()), ZoneOffset.UTC).toString();
        default:
            // Bytes and fixed values become Base64 text; everything else uses toString, so
            // strings, numbers, booleans and enum symbols come out as Avro holds them.
            if (v instanceof ByteBuffer || v instanceof GenericData.Fixed)
                return Base64.getEncoder().encodeToString(bytes(v));
            return v.toString();
        }
    }

    private static byte[] bytes(Object v)
    {
        if (v instanceof GenericData.Fixed)
            return ((GenericData.Fixed)v).bytes();
        // duplicate has its own position, so copying the bytes leaves the datum's buffer position
        // unchanged.
        ByteBuffer b = ((ByteBuffer)v).duplicate();
        byte[] a = new byte[b.remaining()];
        b.get(a);
        return a;
    }

    @Override
    public TreeSerializer newSerializer(ElemInfo root, Properties props)
    {
        return new TreeSerializer.Binary(root, props)
        {
            @Override
            protected void encode(DataNode doc, OutputStream out) throws IOException
            {
                // The schema is built from the document's own element, not from root.
                Schema schema = schemaOf(doc._info);
                try
                {
                    // Only the JSON encoder takes the indent setting.
                    Encoder e = _raw ? EncoderFactory.get().binaryEncoder(out, null)
                        : EncoderFactory.get().jsonEncoder(schema, out, isIndent());
                    new GenericDatumWriter<Object>(schema).write(datum(schema, doc), e);
                    // The encoders buffer their output, so flush is needed before encode returns.
                    e.flush();
                }
                catch (RuntimeException ex)
                {
                    // Schema mismatches surface as runtime exceptions from datum, value or the
                    // writer, including value's missing-element error; they are rethrown as
                    // IOException with the cause kept.
                    throw new IOException("The document does not fit the Avro schema: " + ex.getMessage(), ex);
                }
            }
        };
    }

    /** The datum of schema s for a node. */
    private Object datum(Schema s, DataNode n)
    {
        switch (s.getType())
        {
        case RECORD:
            // Each field is built from the child nodes of its element; a field without an element
            // gets an empty list.
            GenericRecord r = new GenericData.Record(s);
            for (Schema.Field f : s.getFields())
            {
                ElemInfo ci = child(n._info, f);
                r.put(f.pos(), value(f.schema(), ci, (ci == null) ? List.of() : n.getChildren(ci)));
            }
            return r;
        case UNION:
            // the alternative that is there, one with content first (a map may make the others empty)
            DataNode found = null;
            Schema foundAlt = null;
            for (Schema alt : s.getTypes())
            {
                ElemInfo ci = (alt.getType() == Schema.Type.NULL) ? null : alternative(n._info, s, alt);
                List<DataNode> l = (ci == null) ? List.of() : n.getChildren(ci);
                // A later branch replaces the chosen one only while the chosen node has neither
                // children nor a value; a null branch never matches, so finding nothing gives
                // null.
                if (!l.isEmpty() && (found == null || found._children.isEmpty() && found._value == null))
                {
                    found = l.get(0);
                    foundAlt = alt;
                }
            }
            return (found == null) ? null : datum(foundAlt, found);
        default:
            // Leaf text is trimmed before parsing, so surrounding blanks never reach the number
            // parsers.
            return primitive(s, n.getText().trim());
        }
    }

    /** The value of a field of element ci whose nodes are l. */
    private Object value(Schema s, ElemInfo ci, List<DataNode> l)
    {
        // A union of null and one type X gives null when there are no nodes and otherwise treats
        // the field as a plain X; a wider union hands its first node to datum to pick a branch.
        if (s.getType() == Schema.Type.UNION && s.getTypes().get(0).getType() == Schema.Type.NULL)
            return l.isEmpty() ? null : (s.getTypes().size() == 2) ? value(s.getTypes().get(1), ci, l) : datum(s, l.get(0));
        if (s.getType() == Schema.Type.ARRAY)
        {
            // Each node becomes one array item, in document order.
            List<Object> items = new ArrayList<>();
            for (DataNode n : l)
                items.add(datum(s.getElementType(), n));
            return items;
        }
        if (s.getType() == Schema.Type.MAP)
        {
            // Entries keep document order; a repeated key keeps its first position but takes the
            // last value, and a node without a key child gets an empty key.
            Map<String, Object> m = new LinkedHashMap<>();
            for (DataNode n : l)
            {
                List<DataNode> v = n.getChildren(ci._children.get(1));
                m.put(n.getChildren(ci._children.get(0)).isEmpty() ? "" : n.getChildren(ci._children.get(0)).get(0).getText(),
                    value(s.getValueType(), ci._children.get(1), v));
            }
            return m;
        }
        // A required field with no node throws, naming the element's path or, without an element,
        // the schema name; encode rethrows it as IOException.
        if (l.isEmpty())
            throw new IllegalArgumentException("the element " + ((ci == null) ? s.getName() : ci.getPath()) + " is missing");
        return datum(s, l.get(0));
    }

    private static Object primitive(Schema s, String t)
    {
        String lt = (s.getLogicalType() != null) ? s.getLogicalType().getName() : "";
        switch (lt)
        {
        case "decimal":
            // Text is rounded half-up to the schema's scale and stored as unscaled
            // two's-complement bytes: 12.345 at scale 2 becomes 1235.
            return ByteBuffer.wrap(new BigDecimal(t).setScale(((LogicalTypes.Decimal)s.getLogicalType()).getScale(),
                java.math.RoundingMode.HALF_UP).unscaledValue().toByteArray());
        case "date":
            return (int)LocalDate.parse(t).toEpochDay();
        case "time-millis":
            return (int)(LocalTime.parse(t).toNanoOfDay() / 1000000L);
        case "timestamp-millis":
            // Text ending in Z, or longer than 19 characters with a + or - after index 10, is
            // parsed with its offset; anything else is taken as a UTC local date-time.
            return (t.endsWith("Z") || t.length() > 19 && (t.lastIndexOf('+') > 10 || t.lastIndexOf('-') > 10))
                ? java.time.OffsetDateTime.parse(t)
                .toInstant().toEpochMilli() : LocalDateTime.parse(t).toInstant(ZoneOffset.UTC).toEpochMilli();
        default:
        }
        switch (s.getType())
        {
        case BOOLEAN:
            // Only true and 1 are true; any other text, TRUE included, gives false.
            return t.equals("true") || t.equals("1");
        case INT:
            return Integer.parseInt(t);
        case LONG:
            return Long.parseLong(t);
        case FLOAT:
            return Float.parseFloat(t);
        case DOUBLE:
            return Double.parseDouble(t);
        case BYTES:
            return ByteBuffer.wrap(Base64.getDecoder().decode(t));
        case ENUM:
            return new GenericData.EnumSymbol(s, t);
        default:
            // Strings and any other type take the text as it is.
            return t;
        }
    }
}
