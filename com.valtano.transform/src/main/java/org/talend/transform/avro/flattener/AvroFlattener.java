/*
 * Flattening runs from flatten: it builds a repeatable element model, fixes the main pivot and
 * picks branch nodes, keeping the effective config in _c and the branches in _branches, which
 * output, walk and inScope read, so they work only within a flatten call. For each branch the
 * model pivot is moved to it, then output walks the tree into column triples and turns them into
 * nullable fields; the main pivot is restored before the main output.
 */
package org.talend.transform.avro.flattener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.avro.JsonProperties;
import org.apache.avro.Schema;
import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.transform.avro.flattener.FlattenerConfig.OutputParentColumns;
import org.talend.transform.avro.flattener.model.REMBuilder;
import org.talend.transform.avro.flattener.model.REMNode;
import org.talend.transform.avro.flattener.model.RepeatableElementModel;
import org.talend.transform.avro.flattener.monitor.ProgressMonitor;
import org.talend.transform.avro.flattener.monitor.UnknownProgressMonitor;
import org.talend.transform.avro.flattener.pivot.PivotSelector;

/**
 * Flattens a schema into flat records by a FlattenerConfig. The main output has a row per
 * occurrence of the automatic pivot (raised to the main branch's loop depth limit); each other
 * repeatable element gives its first N occurrences as columns, or one concatenated string column.
 * With multiple outputs, a loop outside the main branch nested at least the branch depth
 * threshold deep, and each alternative of a union, gets an output of its own (up to the maximum)
 * with the parent columns the config asks for.
 */
public class AvroFlattener
{
    protected final FlattenerConfig _config;
    /**
     * The effective config of the current flatten call, read by every other method.
     */
    protected FlattenerConfig       _c;
    /**
     * Nodes with an output of their own; walk skips each of them in every output but its own.
     */
    protected List<REMNode>         _branches;

    public AvroFlattener(FlattenerConfig config)
    {
        _config = config;
    }

    /** The flat records: the extra outputs, then the main one last. */
    public List<Schema> flatten(Schema schema, IProgressMonitor monitor)
    {
        ProgressMonitor pm = UnknownProgressMonitor.convert(monitor);
        RepeatableElementModel model;
        try {
            model = new REMBuilder(schema).build(pm);
        }
        catch (AvroFlattenerException e) {
            // The builder's checked exception leaves as an unchecked one with the same message.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        _c = _config.getEffective();
        REMNode pivot = new PivotSelector().selectPivot(model, pm);
        // Climbs while too many loops enclose the pivot: with a limit of 2, a pivot three loops
        // deep moves to its repeatable ancestor and stops there; having no such ancestor leaves no
        // pivot.
        while (pivot != null && _c.isAllowMainBranchMaxLoopDepth() && loops(pivot) > _c.getMainBranchMaxLoopDepth())
            pivot = pivot.getRepeatableAncestor();
        model.setPivot(pivot);
        _branches = new ArrayList<>();
        for (REMNode n : model.getNodes()) {
            // depth counts the levels below n, so a leaf has 0 and a record of leaves 1.
            boolean loop = _c.isAllowMultiOutputForLoop() && n.isRepeatableElement() && depth(n) >= _c.getOutputBranchDepthThreshold();
            // The +1 keeps room for the main output (a maximum of 3 allows two branches); a node
            // below an earlier branch is not taken.
            if (_branches.size() + 1 < _c.getMaxNumberOfOutput() && !n.isInPivot() && (loop || _c.isAllowMultiOutputForUnion() && n.isAlternative())
                && _branches.stream().noneMatch(b -> isUnder(n, b)))
                _branches.add(n);
        }
        List<Schema> out = new ArrayList<>();
        for (REMNode b : _branches) {
            // A union alternative takes its nearest repeatable ancestor as pivot, so isInPivot
            // answers for this branch while output walks.
            model.setPivot(b.isRepeatableElement() ? b : b.getRepeatableAncestor());
            out.add(output(schema, schema.getName() + "_" + b.getAvroName(), model, b));
        }
        model.setPivot(pivot);
        out.add(output(schema, schema.getName(), model, null));
        return out;
    }

    protected Schema output(Schema input, String name, RepeatableElementModel model, REMNode branch)
    {
        // Each entry holds the name segments, the primitive node (null for the id column) and
        // whether values are concatenated.
        List<Object[]> cols = new ArrayList<>(); // segments, node, concatenated
        // With AUTO_GEN_FIELD a branch whose parent is "order" gets a leading long column
        // "order_id".
        if (branch != null && _c.getOutputParentColumns() == OutputParentColumns.AUTO_GEN_FIELD)
            cols.add(new Object[] { List.of(branch.getParent().getAvroName() + "_id"), null, false });
        walk(model.getRoot(), new ArrayList<>(), false, branch, cols);
        Map<String, Integer> leafCount = new HashMap<>();
        for (Object[] c : cols)
            leafCount.merge(last(c), 1, Integer::sum);
        Set<String> names = new HashSet<>();
        List<Schema.Field> fields = new ArrayList<>();
        for (Object[] c : cols) {
            @SuppressWarnings("unchecked")
            List<String> segs = (List<String>)c[0];
            // With cleanup, a leaf name used by one column only stands alone; two columns ending
            // in "id" keep their joined names, such as "item_id" and "order_id".
            String n = _c.isCleanupColumnNames() && leafCount.get(last(c)) == 1 ? last(c) : String.join("_", segs);
            REMNode node = (REMNode)c[1];
            Schema type = node == null ? Schema.create(Schema.Type.LONG)
                : (Boolean)c[2] ? Schema.create(Schema.Type.STRING) : node.getPrimitiveSchema();
            // Every field is a union of null and its type with a null default; names are cleaned
            // before unique suffixes them.
            fields.add(new Schema.Field(unique(clean(n), names), Schema.createUnion(Schema.create(Schema.Type.NULL), type),
                                        _c.isIncludeDocumentation() && node != null ? node.getDoc() : null, JsonProperties.NULL_VALUE));
        }
        return Schema.createRecord(clean(name), _c.isIncludeDocumentation() ? input.getDoc() : null, input.getNamespace(), false, fields);
    }

    protected void walk(REMNode node, List<String> segs, boolean limited, REMNode branch, List<Object[]> cols)
    {
        // Another branch's subtree belongs to that branch's output only.
        if (node != branch && _branches.contains(node))
            return;
        boolean loop = node.isRepeatableElement() && !node.isInPivot();
        // A loop outside the pivot is repeated for its first N occurrences, or walked once when
        // its values are concatenated into one string column.
        int n = loop ? (_c.isAllowConcat() ? 1 : _c.getNbrOfFirstValues()) : 1;
        for (int i = 1; i <= n; i++) {
            List<String> s = new ArrayList<>(segs);
            // The root never adds a segment and its direct children only when they are leaves, so
            // root, address, city yields just "city".
            if (node.getParent() != null && (node.getParent().getParent() != null || node.getChildrenSize() == 0))
                s.add(node.getAvroName() + (loop && !_c.isAllowConcat() ? "_" + i : ""));
            if (node.getPrimitiveSchema() != null && inScope(node, branch, limited || loop))
                cols.add(new Object[] { s, node, _c.isAllowConcat() && (limited || loop) });
            for (int k = 0; k < node.getChildrenSize(); k++)
                walk(node.getChild(k), s, limited || loop, branch, cols);
        }
    }

    /** Whether a primitive is a column of the output of branch (null: the main output). */
    protected boolean inScope(REMNode p, REMNode branch, boolean limited)
    {
        if (branch == null || isUnder(p, branch))
            return true;
        // Outside the branch: DIRECT_SIBLINGS keeps primitives sharing its parent, ALL_SIBLINGS
        // those whose parent is its parent or above it; neither keeps primitives below an expanded
        // loop.
        switch (_c.getOutputParentColumns()) {
        case DIRECT_SIBLINGS:
            return !limited && p.getParent() == branch.getParent();
        case ALL_SIBLINGS:
            return !limited && isUnder(branch, p.getParent());
        default:
            return false;
        }
    }

    protected static boolean isUnder(REMNode n, REMNode ancestor)
    {
        // n itself counts as under ancestor.
        for (REMNode a = n; a != null; a = a.getParent()) {
            if (a == ancestor)
                return true;
        }
        return false;
    }

    /** The repeatable elements from the root to n, n included. */
    protected static int loops(REMNode n)
    {
        int k = 0;
        for (REMNode a = n; a != null; a = a.getRepeatableAncestor())
            k += a.isRepeatableElement() ? 1 : 0;
        return k;
    }

    /** The levels of nodes under n. */
    protected static int depth(REMNode n)
    {
        int d = 0;
        for (int i = 0; i < n.getChildrenSize(); i++)
            d = Math.max(d, 1 + depth(n.getChild(i)));
        return d;
    }

    @SuppressWarnings("unchecked")
    protected static String last(Object[] c)
    {
        List<String> segs = (List<String>)c[0];
        return segs.get(segs.size() - 1);
    }

    protected static String clean(String name)
    {
        // Delegates to the clean of the class with the same simple name in the schema package.
        return org.talend.transform.avro.flattener.schema.AvroFlattener.clean(name);
    }

    protected static String unique(String name, Set<String> used)
    {
        String s = name;
        // Tries name, then name_2, name_3 and so on until a name is new, recording it in used.
        for (int i = 2; !used.add(s); i++)
            s = name + "_" + i;
        return s;
    }
}
