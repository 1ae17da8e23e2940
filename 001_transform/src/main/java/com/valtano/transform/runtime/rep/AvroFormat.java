package com.valtano.transform.runtime.rep;

import com.valtano.transform.Types;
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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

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
 * Avro (rep 179) with Apache Avro. The schema is the structure's: a group is a record (a choice a
 * union of its children), a repeating element an array (a map when its children are key and
 * value), an optional or nullable one a union with null. The root datum is written in the binary
 * encoding when "serialize raw" is set, else in the JSON encoding; reading skips the first bytes
 * asked for and also takes Avro container files, with the file's schema.
 */
public class AvroFormat extends DocFormat
{
    public String  _namespace;
    public boolean _raw;
    public int     _skip;

    /** The Avro schema of a structure element. */
    public Schema schemaOf(ElemInfo root)
    {
        return schema(root, new HashSet<>(), false);
    }

    private Schema schema(ElemInfo e, Set<String> names, boolean withOccurs)
    {
        Schema s;
        if (e.isLeaf())
            s = primitive(e);
        else if (e._groupType == 3)
        {
            List<Schema> alts = new ArrayList<>();
            for (ElemInfo c : e._children)
                alts.add(schema(c, names, false));
            s = Schema.createUnion(alts);
        }
        else
        {
            String name = e._name.replaceAll("[^A-Za-z0-9_]", "_");
            for (int i = 2; !names.add(name); i++)
                name = e._name.replaceAll("[^A-Za-z0-9_]", "_") + i;
            List<Schema.Field> fields = new ArrayList<>();
            for (ElemInfo c : e._children)
            {
                Schema fs = schema(c, names, true);
                fields.add(new Schema.Field(c._name, fs, null, fs.getType() == Schema.Type.UNION
                    && fs.getTypes().get(0).getType() == Schema.Type.NULL ? Schema.Field.NULL_DEFAULT_VALUE : null));
            }
            s = Schema.createRecord(name, null, _namespace, false, fields);
        }
        if (!withOccurs)
            return s;
        if (e.isRepeating())
            s = isMap(e) ? Schema.createMap(schema(e._children.get(1), names, true)) : Schema.createArray(s);
        else if ((e._minOccurs == 0 || e._nullable) && s.getType() != Schema.Type.UNION)
            s = Schema.createUnion(Schema.create(Schema.Type.NULL), s);
        return s;
    }

    private static boolean isMap(ElemInfo e)
    {
        return e._children.size() == 2 && e._children.get(0)._name.equals("key") && e._children.get(1)._name.equals("value");
    }

    private static Schema primitive(ElemInfo e)
    {
        switch (e._dataType)
        {
        case Types.BOOLEAN:
            return Schema.create(Schema.Type.BOOLEAN);
        case Types.INTEGER:
            return Schema.create(Schema.Type.INT);
        case Types.LONG:
            return Schema.create(Schema.Type.LONG);
        case Types.DOUBLE:
            return Schema.create(Schema.Type.DOUBLE);
        case Types.DECIMAL:
            return LogicalTypes.decimal(e._length > 0 ? Math.max(e._length, e._decimals) : 38, e._decimals)
                .addToSchema(Schema.create(Schema.Type.BYTES));
        case Types.DATE:
            return LogicalTypes.date().addToSchema(Schema.create(Schema.Type.INT));
        case Types.TIME:
            return LogicalTypes.timeMillis().addToSchema(Schema.create(Schema.Type.INT));
        case Types.DATETIME:
            return LogicalTypes.timestampMillis().addToSchema(Schema.create(Schema.Type.LONG));
        case Types.BINARY:
            return Schema.create(Schema.Type.BYTES);
        default:
            return Schema.create(Schema.Type.STRING);
        }
    }

    @Override
    public DataNode read(InputStream in, String systemId, ElemInfo root, ExecutionStatusInternal status)
    {
        try
        {
            in = new BufferedInputStream(in);
            in.skipNBytes(_skip);
            in.mark(4);
            byte[] magic = in.readNBytes(4);
            in.reset();
            Object datum;
            if (magic.length == 4 && magic[0] == 'O' && magic[1] == 'b' && magic[2] == 'j' && magic[3] == 1)
            {
                try (DataFileStream<Object> f = new DataFileStream<>(in, new GenericDatumReader<>()))
                {
                    datum = f.hasNext() ? f.next() : null;
                    if (f.hasNext())
                        status.addItem(2, StatusItemImpl.CODE_TOO_MANY, null, 1)
                            .addDescription(4, root._name, "only the first datum of the file is read");
                }
            }
            else
            {
                Schema schema = schemaOf(root);
                Decoder d = _raw ? DecoderFactory.get().binaryDecoder(in, null)
                    : DecoderFactory.get().jsonDecoder(schema, in);
                datum = new GenericDatumReader<Object>(schema).read(null, d);
            }
            DataNode doc = new DataNode(root, null);
            doc._offset = 0;
            fill(doc, datum, datumSchema(datum, root));
            return doc;
        }
        catch (IOException | AvroRuntimeException ex)
        {
            status.addItem(4, StatusItemImpl.CODE_NOT_WELL_FORMED, ex, 1).setLocation(0, 0, systemId, null);
            return null;
        }
    }

    private Schema datumSchema(Object datum, ElemInfo root)
    {
        return (datum instanceof GenericRecord) ? ((GenericRecord)datum).getSchema() : schema(root, new HashSet<>(), false);
    }

    /** Fills node (of an element) from a datum of schema s. */
    private void fill(DataNode node, Object v, Schema s)
    {
        if (s.getType() == Schema.Type.UNION)
        {
            Schema alt = s.getTypes().get(GenericData.get().resolveUnion(s, v));
            if (node._info._groupType == 3 && alt.getType() != Schema.Type.NULL)
            {
                // a choice: the branch of the same position (or name) is the child element
                int i = s.getTypes().indexOf(alt);
                ElemInfo ci = node._info.getChild(alt.getName(), false);
                if (ci == null && i < node._info._children.size())
                    ci = node._info._children.get(i);
                if (ci != null)
                    fill(node.add(new DataNode(ci, null)), v, alt);
                return;
            }
            fill(node, v, alt);
        }
        else if (v instanceof GenericRecord)
        {
            for (Schema.Field f : s.getFields())
            {
                ElemInfo ci = node._info.getChild(f.name(), false);
                if (ci == null)
                    ci = node._info.getChild(f.name(), true);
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
        if (s.getType() == Schema.Type.UNION && v == null)
            return;
        if (s.getType() == Schema.Type.UNION && ci._groupType != 3)
            s = s.getTypes().get(GenericData.get().resolveUnion(s, v));
        if (s.getType() == Schema.Type.ARRAY)
        {
            for (Object item : (List<?>)v)
                fill(parent.add(new DataNode(ci, null)), item, s.getElementType());
        }
        else if (s.getType() == Schema.Type.MAP && isMap(ci))
        {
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
        String lt = (s.getLogicalType() != null) ? s.getLogicalType().getName() : "";
        switch (lt)
        {
        case "decimal":
            return new BigDecimal(new java.math.BigInteger(bytes(v)), ((LogicalTypes.Decimal)s.getLogicalType()).getScale())
                .toPlainString();
        case "date":
            return LocalDate.ofEpochDay(((Number)v).longValue()).toString();
        case "time-millis":
            return LocalTime.ofNanoOfDay(((Number)v).longValue() * 1000000L).toString();
        case "timestamp-millis":
            return LocalDateTime.ofInstant(Instant.ofEpochMilli(((Number)v).longValue()), ZoneOffset.UTC).toString();
        default:
            if (v instanceof ByteBuffer || v instanceof GenericData.Fixed)
                return Base64.getEncoder().encodeToString(bytes(v));
            return v.toString();
        }
    }

    private static byte[] bytes(Object v)
    {
        if (v instanceof GenericData.Fixed)
            return ((GenericData.Fixed)v).bytes();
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
                Schema schema = schema(doc._info, new HashSet<>(), false);
                try
                {
                    Encoder e = _raw ? EncoderFactory.get().binaryEncoder(out, null)
                        : EncoderFactory.get().jsonEncoder(schema, out, isIndent());
                    new GenericDatumWriter<Object>(schema).write(datum(schema, doc), e);
                    e.flush();
                }
                catch (RuntimeException ex)
                {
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
            GenericRecord r = new GenericData.Record(s);
            for (Schema.Field f : s.getFields())
            {
                ElemInfo ci = n._info._children.get(f.pos());
                r.put(f.pos(), value(f.schema(), ci, n.getChildren(ci)));
            }
            return r;
        case UNION:
            for (Schema alt : s.getTypes())
            {
                int i = s.getTypes().indexOf(alt);
                if (i < n._info._children.size() && !n.getChildren(n._info._children.get(i)).isEmpty())
                    return datum(alt, n.getChildren(n._info._children.get(i)).get(0));
            }
            return null;
        default:
            return primitive(s, n.getText().trim());
        }
    }

    /** The value of a field of element ci whose nodes are l. */
    private Object value(Schema s, ElemInfo ci, List<DataNode> l)
    {
        if (s.getType() == Schema.Type.UNION && s.getTypes().get(0).getType() == Schema.Type.NULL)
            return l.isEmpty() ? null : value(s.getTypes().get(1), ci, l);
        if (s.getType() == Schema.Type.ARRAY)
        {
            List<Object> items = new ArrayList<>();
            for (DataNode n : l)
                items.add(datum(s.getElementType(), n));
            return items;
        }
        if (s.getType() == Schema.Type.MAP)
        {
            Map<String, Object> m = new LinkedHashMap<>();
            for (DataNode n : l)
            {
                List<DataNode> v = n.getChildren(ci._children.get(1));
                m.put(n.getChildren(ci._children.get(0)).isEmpty() ? "" : n.getChildren(ci._children.get(0)).get(0).getText(),
                    v.isEmpty() ? null : datum(s.getValueType(), v.get(0)));
            }
            return m;
        }
        if (l.isEmpty())
            throw new IllegalArgumentException("the element " + ci.getPath() + " is missing");
        return datum(s, l.get(0));
    }

    private static Object primitive(Schema s, String t)
    {
        String lt = (s.getLogicalType() != null) ? s.getLogicalType().getName() : "";
        switch (lt)
        {
        case "decimal":
            return ByteBuffer.wrap(new BigDecimal(t).setScale(((LogicalTypes.Decimal)s.getLogicalType()).getScale(),
                java.math.RoundingMode.HALF_UP).unscaledValue().toByteArray());
        case "date":
            return (int)LocalDate.parse(t).toEpochDay();
        case "time-millis":
            return (int)(LocalTime.parse(t).toNanoOfDay() / 1000000L);
        case "timestamp-millis":
            return (t.endsWith("Z") || t.length() > 19 && t.lastIndexOf('+') > 10) ? java.time.OffsetDateTime.parse(t)
                .toInstant().toEpochMilli() : LocalDateTime.parse(t).toInstant(ZoneOffset.UTC).toEpochMilli();
        default:
        }
        switch (s.getType())
        {
        case BOOLEAN:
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
            return t;
        }
    }
}
