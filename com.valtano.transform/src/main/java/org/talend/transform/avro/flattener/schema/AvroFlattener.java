/*
 * Turns a schema and its repeatable element model into a flat Avro schema in two steps. buildFSM
 * walks the model tree depth first and collects one Column per primitive occurrence into a
 * FlattenedSchemaModel. buildSchema then makes a root record whose single field is an array of row
 * records, with one nullable field per column. Custom properties set here replace input properties
 * of the same name, and the filters drop other input properties. flatten runs both steps and keeps
 * the model for getFlattenedSchema.
 */
package org.talend.transform.avro.flattener.schema;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.avro.JsonProperties;
import org.apache.avro.Schema;
import org.talend.transform.avro.flattener.CustomPropertyFilter;
import org.talend.transform.avro.flattener.model.REMNode;
import org.talend.transform.avro.flattener.model.RepeatableElementModel;
import org.talend.transform.avro.flattener.monitor.ProgressMonitor;

/**
 * Flattens a schema by its repeatable element model: one row per occurrence of the pivot, one
 * column per primitive and per occurrence kept (the limit) of each repeatable element outside
 * the pivot. Column names are the element path under the root element joined by '_', an
 * occurrence number after each repeatable outside the pivot ("line_note_2_text").
 */
public class AvroFlattener
{
    public static final String              ROW_NAME = "row";

    protected final List<CustomPropertyFilter> _filters = new ArrayList<>();
    protected final Map<String, String>     _props   = new LinkedHashMap<>();
    protected String                        _name;
    protected Schema                        _input;
    protected FlattenedSchemaModel          _fsm;

    public void addCustomPropFilter(CustomPropertyFilter filter)
    {
        _filters.add(filter);
    }

    /** A property the flat schema carries, over the input's. */
    public void updateCustomProp(String name, String value)
    {
        _props.put(name, value);
    }

    public void setFSMName(String name)
    {
        _name = name;
    }

    public FlattenedSchemaModel buildFSM(Schema schema, ProgressMonitor monitor, RepeatableElementModel model)
    {
        _input = schema;
        // The name defaults to the input's name plus "_flat", so "order" gives "order_flat";
        // either name is cleaned into a valid Avro name.
        FlattenedSchemaModel fsm = new FlattenedSchemaModel(clean(_name != null ? _name : schema.getName() + "_flat"),
                                                            ROW_NAME, model.getPivot());
        // ctx and idx start empty and are shared by the whole recursion; names gathers every
        // column name given so far, so unique can number repeats across the whole schema.
        addColumns(fsm, model.getRoot(), new ArrayList<>(), new ArrayList<>(), new HashSet<>(), monitor);
        return fsm;
    }

    protected void addColumns(FlattenedSchemaModel fsm, REMNode node, List<REMNode> ctx, List<Integer> idx,
                              Set<String> names, ProgressMonitor monitor)
    {
        // On cancel the subtree is skipped, and the columns already added stay in fsm.
        if (monitor.isCanceled())
            return;
        // A limited node's subtree is walked once per occurrence kept: a limit of 3 gives every
        // primitive below it three columns, numbered 1 to 3. A limit of 0 gives that subtree no
        // columns. Every other node gets a single pass.
        boolean limited = node.isRepeatableElement() && !node.isInPivot();
        for (int i = 1; i <= (limited ? node.getEffectiveMaxOccurs() : 1); i++) {
            if (limited) {
                // The node and its occurrence number are pushed for this pass and popped after its
                // children. This keeps ctx and idx describing the open limited repeatables,
                // outermost first.
                ctx.add(node);
                idx.add(i);
            }
            if (node.getPrimitiveSchema() != null) {
                // This is a snapshot of the occurrence numbers, and ctx is copied as well, because
                // both lists change after the column is made.
                int[] ix = idx.stream().mapToInt(Integer::intValue).toArray();
                fsm.addColumn(new Column(unique(columnName(node, ctx, ix), names), node,
                                         ctx.isEmpty() ? null : new MaxOccursContext(new ArrayList<>(ctx), ix)));
                // One unit per column, the same total that
                // PivotSelector.computeTotalNumberOfGeneratedColumns gives for the model.
                monitor.worked(1);
            }
            for (int c = 0; c < node.getChildrenSize(); c++)
                addColumns(fsm, node.getChild(c), ctx, idx, names, monitor);
            if (limited) {
                ctx.remove(ctx.size() - 1);
                idx.remove(idx.size() - 1);
            }
        }
    }

    /** The path below the root element, with the occurrence numbers of the context. */
    protected static String columnName(REMNode node, List<REMNode> ctx, int[] idx)
    {
        StringBuilder b = new StringBuilder();
        // Walks up from node and keeps each node that has a grandparent, so the tree root and the
        // root element under it are left out. The node itself is kept whenever it has a parent, so
        // a primitive directly under the root element still gets a name. With
        // root/order/line/note/text and note second in ctx, the result is "line_note_2_text".
        for (REMNode n = node; n.getParent() != null && (n.getParent().getParent() != null || n == node); n = n.getParent()) {
            int k = ctx.indexOf(n);
            String seg = k >= 0 ? n.getAvroName() + "_" + idx[k] : n.getAvroName();
            // Segments are prepended, so the name reads outermost first, with '_' only between
            // segments.
            b.insert(0, b.length() == 0 ? seg : seg + "_");
        }
        return clean(b.toString());
    }

    public Schema buildSchema(FlattenedSchemaModel fsm, ProgressMonitor monitor)
    {
        List<Schema.Field> fields = new ArrayList<>();
        for (int i = 0; i < fsm.getSize(); i++) {
            Column c = fsm.getColumn(i);
            // Each field is a union of null and the primitive type, with a null default, so a row
            // may leave any column empty.
            fields.add(new Schema.Field(c.getName(), Schema.createUnion(Schema.create(Schema.Type.NULL), c.getType()),
                                        c.getDoc(), JsonProperties.NULL_VALUE));
        }
        Schema row = Schema.createRecord(fsm.getRowName(), null, null, false, fields);
        // _input is null when buildSchema runs without a prior buildFSM; the root then has no doc
        // and no input properties.
        Schema root = Schema.createRecord(fsm.getRootName(), _input == null ? null : _input.getDoc(), null, false,
                                          List.of(new Schema.Field(fsm.getRowName(), Schema.createArray(row))));
        if (_input != null) {
            for (Map.Entry<String, Object> p : _input.getObjectProps().entrySet()) {
                // Skipping input properties that _props holds keeps addProp from being asked to
                // set one name twice. An input property is also dropped when any filter rejects
                // its name.
                if (!_props.containsKey(p.getKey()) && _filters.stream().noneMatch(f -> f.isFiltered(p.getKey(), true)))
                    root.addProp(p.getKey(), p.getValue());
            }
        }
        // Custom properties are added last, in the order they were set.
        _props.forEach(root::addProp);
        return root;
    }

    /** buildFSM then buildSchema; the model stays readable by getFlattenedSchema. */
    public Schema flatten(Schema schema, ProgressMonitor monitor, RepeatableElementModel model)
    {
        _fsm = buildFSM(schema, monitor, model);
        return buildSchema(_fsm, monitor);
    }

    public FlattenedSchemaModel getFlattenedSchema()
    {
        return _fsm;
    }

    /** name made a valid Avro name. */
    public static String clean(String name)
    {
        String s = name.replaceAll("[^A-Za-z0-9_]", "_");
        // "2nd-line" becomes "2nd_line" and then "_2nd_line"; an empty name becomes "_".
        return s.isEmpty() || Character.isDigit(s.charAt(0)) ? "_" + s : s;
    }

    protected static String unique(String name, Set<String> used)
    {
        String s = name;
        // Set.add returns false for a taken name, so the loop tries name, then name_2, name_3 and
        // so on; a second "id" becomes "id_2".
        for (int i = 2; !used.add(s); i++)
            s = name + "_" + i;
        return s;
    }
}
