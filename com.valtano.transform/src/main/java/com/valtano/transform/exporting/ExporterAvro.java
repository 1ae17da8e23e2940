package com.valtano.transform.exporting;

import com.valtano.transform.Types;
import com.valtano.transform.rep.avro.AvroRepNode;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.runtime.rep.RepRuntimeImpl;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.avro.AvroRuntimeException;
import org.apache.avro.JsonProperties;
import org.apache.avro.LogicalTypes;
import org.apache.avro.Schema;
import org.apache.avro.Schema.Type;

/**
 * Turns a structure into an Avro schema. An element with children is a record (a choice whose
 * alternatives are all groups is a union of their records), an enumeration an enum, a leaf the
 * Avro type of its data type; a repeating element is an array (a map when it is a map group of a
 * key and a value), an optional or nullable one a union with null (default null). Names are made
 * valid and record names unique. With the root element, the top record is named after the
 * structure and has the root element as its one field (none when the structure has no root
 * element); without, the top schema is the root element's own. For import, the top schema carries
 * talend.store.path, the structure's path under its Structures folder.
 */
public class ExporterAvro
{
    public static final String      PROP_STORE_PATH = "talend.store.path";
    public static final String      PROP_ORIGINAL_NAME = "talend.original.name";

    protected String                _avroNamespace;
    protected boolean               _exportRootElement;
    protected boolean               _includeDocumentation;
    protected boolean               _forImport      = true;
    protected Set<String>           _recordNames;
    protected Map<ElemNode, Schema> _records;

    /** The namespace defaults to the one of an Avro representation. */
    public ExporterAvro(RepRuntime repRuntime)
    {
        if (repRuntime instanceof RepRuntimeImpl && ((RepRuntimeImpl)repRuntime).getRepNode() instanceof AvroRepNode)
            _avroNamespace = ((AvroRepNode)((RepRuntimeImpl)repRuntime).getRepNode()).getAvroNamespace();
    }

    public void setAvroNamespace(String namespace)
    {
        _avroNamespace = namespace.trim();
    }

    public void setExportRootElement(boolean export)
    {
        _exportRootElement = export;
    }

    public void setIncludeDocumentation(boolean include)
    {
        _includeDocumentation = include;
    }

    public void setForImport(boolean forImport)
    {
        _forImport = forImport;
    }

    public Schema exportStructure(StructNode struct)
    {
        ElemNode root = struct.getRootElem();
        if (root == null && !_exportRootElement)
            throw new ExporterAvroException("The structure " + struct.getName() + " has no root element", null);
        _recordNames = new HashSet<>();
        _records = new HashMap<>();
        try {
            Schema schema;
            if (_exportRootElement) {
                schema = Schema.createRecord(unique(avroName(struct.getName()), _recordNames), null, namespace(), false);
                schema.setFields(root == null ? List.of() : List.of(field(root, false, new HashSet<>())));
            }
            else
                schema = type(root);
            if (_forImport && struct.getResource() != null)
                schema.addProp(PROP_STORE_PATH,
                    struct.getResource().getProjectRelativePath().removeFirstSegments(1).removeFileExtension().toString());
            return schema;
        }
        catch (AvroRuntimeException e) {
            throw new ExporterAvroException(struct.getName() + ": " + e.getMessage(), e);
        }
    }

    /** The schema of one occurrence of elem: the one the Avro representation reads and writes. */
    public Schema exportElement(ElemNode elem)
    {
        _recordNames = new HashSet<>();
        _records = new HashMap<>();
        return type(elem);
    }

    /** The field of an element: its type as an array (or map), or with null when optional. */
    protected Schema.Field field(ElemNode elem, boolean inChoice, Set<String> fieldNames)
    {
        boolean map = elem.isArray() && elem.getGroupType() == 6 && children(elem).size() == 2;
        Schema type = map ? Schema.createMap(field(children(elem).get(1), false, new HashSet<>()).schema()) : type(elem);
        Object dflt = null;
        if (elem.isArray() && !map)
            type = Schema.createArray(type);
        else if (inChoice || elem.getOccurMinTimes() == 0 || elem.isNullable()) {
            List<Schema> types = new ArrayList<>(List.of(Schema.create(Type.NULL)));
            if (type.getType() == Type.UNION)
                types.addAll(type.getTypes());
            else
                types.add(type);
            type = Schema.createUnion(types);
            dflt = JsonProperties.NULL_VALUE;
        }
        Schema.Field f = new Schema.Field(unique(avroName(elem.getLocalName()), fieldNames), type, doc(elem), dflt);
        if (!f.name().equals(elem.getName()))
            f.addProp(PROP_ORIGINAL_NAME, elem.getName()); // the flattener maps columns back to elements by it
        return f;
    }

    /** The type of one occurrence of an element. */
    protected Schema type(ElemNode elem)
    {
        Schema known = _records.get(elem);
        if (known != null)
            return known;
        List<ElemNode> children = children(elem);
        if (elem.isEnum()) {
            List<String> symbols = new ArrayList<>();
            for (int i = 0; i < elem.getChildCount(); i++)
                symbols.add(((ElemNode)elem.getChildAt(i)).getName());
            if (symbols.stream().allMatch(s -> s.equals(avroName(s))) && new HashSet<>(symbols).size() == symbols.size())
                return Schema.createEnum(unique(avroName(elem.getLocalName()), _recordNames), doc(elem), namespace(), symbols);
            return Schema.create(Type.STRING);
        }
        if (children.isEmpty())
            return primitive(elem);
        boolean choice = elem.getGroupType() == 3 || elem.getGroupType() == 5;
        if (isUnion(elem)) {
            List<Schema> alternatives = new ArrayList<>();
            for (ElemNode c : children)
                alternatives.add(type(c));
            return Schema.createUnion(alternatives);
        }
        Schema record = Schema.createRecord(unique(avroName(elem.getLocalName()), _recordNames), doc(elem), namespace(), false);
        if (!record.getName().equals(elem.getName()))
            record.addProp(PROP_ORIGINAL_NAME, elem.getName());
        _records.put(elem, record);
        List<Schema.Field> fields = new ArrayList<>();
        Set<String> fieldNames = new HashSet<>();
        for (ElemNode c : children)
            fields.add(field(c, choice, fieldNames));
        record.setFields(fields);
        return record;
    }

    /** Whether elem's type is the union of its children's records: a choice of single, plain groups. */
    public static boolean isUnion(ElemNode elem)
    {
        List<ElemNode> children = children(elem);
        return (elem.getGroupType() == 3 || elem.getGroupType() == 5) && !elem.isEnum() && !children.isEmpty()
            && children.stream().allMatch(c -> !c.isArray() && !c.isEnum() && c.getGroupType() != 3
                && c.getGroupType() != 5 && !children(c).isEmpty());
    }

    /** The child element of each field of elem's record, by field name. */
    public static Map<String, ElemNode> fieldElems(ElemNode elem)
    {
        Map<String, ElemNode> m = new HashMap<>();
        Set<String> names = new HashSet<>();
        for (ElemNode c : children(elem))
            m.put(unique(avroName(c.getLocalName()), names), c);
        return m;
    }

    /** The elements, attributes and texts under an element (those of its use-children-of element when set). */
    public static List<ElemNode> children(ElemNode elem)
    {
        List<ElemNode> list = new ArrayList<>();
        for (int i = 0; i < elem.getReadOnlyChildCount(); i++) {
            ElemNode c = (ElemNode)elem.getReadOnlyChildAt(i);
            if (c.getElemType() <= 2 || c.getElemType() == 6)
                list.add(c);
        }
        return list;
    }

    protected Schema primitive(ElemNode elem)
    {
        switch (elem.getDataType()) {
        case Types.BOOLEAN:
            return Schema.create(Type.BOOLEAN);
        case Types.INTEGER:
            return Schema.create(Type.INT);
        case Types.LONG:
            return Schema.create(Type.LONG);
        case Types.DOUBLE:
            return Schema.create(Type.DOUBLE);
        case Types.DECIMAL:
            int scale = Math.max(elem.getDecimalPositions(), 0);
            int precision = elem.getMaxSize() > 0 ? Math.max(elem.getMaxSize(), Math.max(scale, 1)) : 38;
            return LogicalTypes.decimal(precision, scale).addToSchema(Schema.create(Type.BYTES));
        case Types.DATE:
            return LogicalTypes.date().addToSchema(Schema.create(Type.INT));
        case Types.TIME:
            return LogicalTypes.timeMillis().addToSchema(Schema.create(Type.INT));
        case Types.DATETIME:
            return LogicalTypes.timestampMillis().addToSchema(Schema.create(Type.LONG));
        case Types.BINARY:
            return Schema.create(Type.BYTES);
        default:
            return Schema.create(Type.STRING);
        }
    }

    protected String doc(ElemNode elem)
    {
        String doc = elem.getDocumentation();
        return _includeDocumentation && doc != null && !doc.isBlank() ? doc : null;
    }

    protected String namespace()
    {
        return _avroNamespace == null || _avroNamespace.isEmpty() ? null : _avroNamespace;
    }

    /** name with every character Avro refuses replaced by '_' (and '_' before a leading digit). */
    public static String avroName(String name)
    {
        String s = name == null ? "" : name.replaceAll("[^A-Za-z0-9_]", "_");
        return s.isEmpty() || Character.isDigit(s.charAt(0)) ? "_" + s : s;
    }

    /** name, or name_2, name_3 ... when taken; the result is added to used. */
    protected static String unique(String name, Set<String> used)
    {
        String s = name;
        for (int i = 2; !used.add(s); i++)
            s = name + "_" + i;
        return s;
    }
}
