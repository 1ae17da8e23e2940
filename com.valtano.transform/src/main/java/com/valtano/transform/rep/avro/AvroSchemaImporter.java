/*
 * Imports an Avro schema file into a new structure whose representation is Avro. doImport parses
 * the file and hands it to createAvroStruct, which makes the root element, fills it through the
 * recursive type method and creates the structure with representation type REP_TYPE. type maps
 * each Avro schema kind onto element settings and child elements, and dataType maps primitive and
 * logical types onto data types. ConfluentAvroSchemaImporter and AvroSchemaTranslator reuse
 * createAvroStruct and dataType.
 */
package com.valtano.transform.rep.avro;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.avro.LogicalType;
import org.apache.avro.Schema;
import org.eclipse.core.runtime.IProgressMonitor;

import com.valtano.transform.EditorApi;
import com.valtano.transform.Types;
import com.valtano.transform.exporting.ExporterAvro;
import com.valtano.transform.importing.ImporterType;
import com.valtano.transform.importing.StructImporter;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

/**
 * "avroSchema": a structure with an Avro representation from an Avro schema (.avsc): records
 * give elements with a child per field, arrays and maps repeating elements, a union with null an
 * optional element, other unions a choice; logical types give dates, times and decimals.
 */
public class AvroSchemaImporter extends StructImporter
{
    /**
     * The representation type of AvroRepNode, which createAvroStruct casts the added
     * representation to.
     */
    public static final int REP_TYPE = 179;

    public AvroSchemaImporter(ImporterType type, EditorApi editorApi)
    {
        super(type, editorApi);
    }

    protected void doImport(IProgressMonitor monitor) throws Exception
    {
        Schema schema = new Schema.Parser().parse(getSourceFile());
        nodeCreated(createAvroStruct(getNodeName(), schema));
    }

    /** A structure named name for schema (not yet reported as created). */
    protected StructNode createAvroStruct(String name, Schema schema) throws Exception
    {
        // A non-record schema gets the root name "root". For a record, the original-name property
        // wins over the Avro name: a record "Order" carrying the property "order-line" gives a
        // root named "order-line".
        String rootName = schema.getType() != Schema.Type.RECORD ? "root"
            : (schema.getProp(ExporterAvro.PROP_ORIGINAL_NAME) != null) ? schema.getProp(ExporterAvro.PROP_ORIGINAL_NAME) : schema.getName();
        ElemNode root = newElem(null, rootName, E_ELEMENT, Types.NONE);
        type(root, schema, new HashSet<>());
        StructNode struct = createStruct(getNodePath(), name, root, REP_TYPE);
        if (schema.getNamespace() != null)
            ((AvroRepNode)struct.getRepByType(REP_TYPE)).setAvroNamespace(schema.getNamespace());
        return struct;
    }

    /** Gives elem the content of schema; records are expanded once per path. */
    protected void type(ElemNode elem, Schema schema, Set<String> records)
    {
        if (schema.getDoc() != null && elem.getDocumentation() == null)
            elem.setDocumentation(schema.getDoc());
        switch (schema.getType()) {
        case RECORD:
            // records holds only the records on the current branch, because each one is removed
            // again after its fields. A record that refers to itself leaves the inner element
            // empty, while the same record in two sibling fields is expanded in both.
            if (!records.add(schema.getFullName()))
                return; // recursive record
            elem.setGroupType(1);
            for (Schema.Field f : schema.getFields()) {
                // the element name a field was made from (ExporterAvro), else the field's
                String name = f.getProp(ExporterAvro.PROP_ORIGINAL_NAME);
                ElemNode child = newElem(elem, (name != null) ? name : f.name(), E_ELEMENT, Types.NONE);
                if (f.doc() != null)
                    child.setDocumentation(f.doc());
                // The child's documentation is already set from the field, so the check at the top
                // of type keeps the field doc over the schema doc.
                type(child, f.schema(), records);
            }
            records.remove(schema.getFullName());
            break;
        case ARRAY:
            elem.setOccurMinTimes(0);
            elem.setOccurMaxTimes(-1);
            // The item type is applied to the same element; for an array of arrays both levels
            // fall onto one repeating element.
            type(elem, schema.getElementType(), records);
            break;
        case MAP:
            elem.setOccurMinTimes(0);
            elem.setOccurMaxTimes(-1);
            elem.setGroupType(6);
            newElem(elem, "key", E_ELEMENT, Types.STRING);
            type(newElem(elem, "value", E_ELEMENT, Types.NONE), schema.getValueType(), records);
            break;
        case UNION:
            List<Schema> types = new ArrayList<>(schema.getTypes());
            // For ["null", "string"] the element becomes optional and nullable and then takes the
            // string type. A union of only null leaves an empty list, so the element gets group
            // type 3 with no children.
            if (types.removeIf(s -> s.getType() == Schema.Type.NULL)) {
                elem.setOccurMinTimes(0);
                elem.setNullable(true);
            }
            if (types.size() == 1)
                type(elem, types.get(0), records);
            else {
                elem.setGroupType(3);
                for (Schema alt : types)
                    type(newElem(elem, alt.getType() == Schema.Type.RECORD ? alt.getName() : alt.getType().getName(),
                        E_ELEMENT, Types.NONE), alt, records);
            }
            break;
        case ENUM:
            elem.setDataType(Types.STRING);
            for (String symbol : schema.getEnumSymbols())
                newElem(elem, symbol, E_VALUE, Types.NONE);
            break;
        default:
            elem.setDataType(dataType(schema));
        }
    }

    /** The data type of a primitive (enum, fixed) Avro schema. */
    public static int dataType(Schema schema)
    {
        LogicalType lt = schema.getLogicalType();
        if (lt != null) {
            // A logical type is checked before the underlying type, so a decimal on bytes gives
            // DECIMAL rather than BINARY; an unlisted logical type falls through to the underlying
            // type.
            switch (lt.getName()) {
            case "decimal":
                return Types.DECIMAL;
            case "date":
                return Types.DATE;
            case "time-millis":
            case "time-micros":
                return Types.TIME;
            case "timestamp-millis":
            case "timestamp-micros":
            case "local-timestamp-millis":
            case "local-timestamp-micros":
                return Types.DATETIME;
            default:
            }
        }
        switch (schema.getType()) {
        case BOOLEAN:
            return Types.BOOLEAN;
        case INT:
            return Types.INTEGER;
        case LONG:
            return Types.LONG;
        case FLOAT:
        case DOUBLE:
            return Types.DOUBLE;
        case BYTES:
        case FIXED:
            return Types.BINARY;
        default:
            // Strings, enums, null and any other kind end up as STRING.
            return Types.STRING;
        }
    }
}
