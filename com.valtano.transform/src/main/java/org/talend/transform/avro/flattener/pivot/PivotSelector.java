package org.talend.transform.avro.flattener.pivot;

import org.talend.transform.avro.flattener.model.REMNode;
import org.talend.transform.avro.flattener.model.RepeatableElementModel;
import org.talend.transform.avro.flattener.monitor.ProgressMonitor;

/** Chooses the pivot and counts the columns a pivot and limits give. */
public class PivotSelector
{
    /**
     * The repeatable element holding the most primitives (the outermost on a tie) becomes the
     * reference pivot and the pivot. Returns it, null when nothing repeats.
     */
    public REMNode selectPivot(RepeatableElementModel model, ProgressMonitor monitor)
    {
        REMNode best = null;
        for (REMNode n : model.getNodes()) {
            if (n.isRepeatableElement() && (best == null || n.getPrimitiveNumber() > best.getPrimitiveNumber()))
                best = n;
        }
        model.setReferencePivot(best);
        model.setPivot(best);
        return best;
    }

    /** Each primitive gives one column per occurrence kept of each repeatable around it that is not in pivot. */
    public long computeTotalNumberOfGeneratedColumns(RepeatableElementModel model, ProgressMonitor monitor)
    {
        return count(model.getRoot());
    }

    protected long count(REMNode node)
    {
        long n = node.getPrimitiveSchema() != null ? 1 : 0;
        for (int i = 0; i < node.getChildrenSize(); i++)
            n += count(node.getChild(i));
        return node.isRepeatableElement() && !node.isInPivot() ? n * node.getEffectiveMaxOccurs() : n;
    }
}
