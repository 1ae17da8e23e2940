package org.talend.transform.avro.flattener.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Type;
import org.talend.transform.avro.flattener.AvroFlattenerException;
import org.talend.transform.avro.flattener.monitor.ProgressMonitor;

/**
 * Builds the repeatable element model of an Avro schema: records give nodes with their fields as
 * children, arrays and maps repeatable nodes, primitives leaves; an optional value (union with
 * null) is its type, a union of several types a node per alternative. A record met again on its
 * own branch (recursion) is cut there.
 */
public class REMBuilder
{
    /** The field property holding the structure's element name when it is not the field name. */
    public static final String PROP_ORIGINAL_NAME = "talend.original.name";

    protected final Schema _schema;

    public REMBuilder(Schema schema)
    {
        _schema = schema;
    }

    public RepeatableElementModel build(ProgressMonitor monitor) throws AvroFlattenerException
    {
        if (_schema.getType() != Type.RECORD)
            throw new AvroFlattenerException("The schema " + _schema.getFullName() + " is not a record");
        if (_schema.getFields().isEmpty())
            throw new AvroFlattenerException("The structure " + _schema.getName() + " has no root element");
        REMNode root = new REMNode(_schema.getName(), _schema.getName(), REMNode.AvroType.RECORD, null);
        addContent(root, _schema, new HashSet<>(), monitor);
        return new RepeatableElementModel(root);
    }

    protected void addField(REMNode parent, String name, String avroName, Schema type, String doc, Set<String> onPath,
                            ProgressMonitor monitor)
    {
        if (monitor.isCanceled())
            return;
        type = nonNull(type);
        REMNode.AvroType t = type.getType() == Type.ARRAY ? REMNode.AvroType.ARRAY
            : type.getType() == Type.MAP ? REMNode.AvroType.MAP
            : isPrimitive(type) ? REMNode.AvroType.PRIMITIVE : REMNode.AvroType.RECORD;
        REMNode node = new REMNode(name, avroName, t, parent);
        node._doc = doc != null ? doc : type.getDoc();
        Schema content = t == REMNode.AvroType.ARRAY ? nonNull(type.getElementType())
            : t == REMNode.AvroType.MAP ? nonNull(type.getValueType()) : type;
        if (isPrimitive(content))
            node._primitive = content;
        else if (content.getType() == Type.ARRAY || content.getType() == Type.MAP)
            addField(node, name, avroName, content, null, onPath, monitor);
        else
            addContent(node, content, onPath, monitor);
        monitor.worked(1);
    }

    /** Adds the fields of a record, or the alternatives of a union, under node. */
    protected void addContent(REMNode node, Schema s, Set<String> onPath, ProgressMonitor monitor)
    {
        if (s.getType() == Type.UNION) {
            for (Schema alt : s.getTypes()) {
                if (alt.getType() != Type.NULL) {
                    addField(node, alt.getName(), alt.getName(), alt, null, onPath, monitor);
                    if (monitor.isCanceled())
                        return;
                    node.getChild(node.getChildrenSize() - 1)._alternative = true;
                }
            }
            return;
        }
        if (!onPath.add(s.getFullName()))
            return;
        for (Schema.Field f : s.getFields()) {
            String original = f.getProp(PROP_ORIGINAL_NAME);
            addField(node, original != null ? original : f.name(), f.name(), f.schema(), f.doc(), onPath, monitor);
        }
        onPath.remove(s.getFullName());
    }

    /** The type of an optional value (a union of null and one type), else s. */
    public static Schema nonNull(Schema s)
    {
        if (s.getType() != Type.UNION)
            return s;
        List<Schema> types = new ArrayList<>(s.getTypes());
        types.removeIf(t -> t.getType() == Type.NULL);
        return types.size() == 1 ? types.get(0) : s;
    }

    public static boolean isPrimitive(Schema s)
    {
        switch (s.getType()) {
        case RECORD:
        case ARRAY:
        case MAP:
        case UNION:
            return false;
        default:
            return true;
        }
    }
}
