package org.talend.transform.avro.flattener.edit;

import java.util.List;

import org.talend.transform.avro.flattener.model.REMNode;
import org.talend.transform.avro.flattener.model.RepeatableElementModel;

/** Makes the commands that edit the model set last. */
public class REMCommandFactory
{
    protected RepeatableElementModel _model;

    public void setModel(RepeatableElementModel model)
    {
        _model = model;
    }

    /** Sets the limit of node, and with descendants of its repeatable descendants not in pivot. */
    public REMCommand createSetMaxOccursCommand(REMNode node, int limit, boolean descendants)
    {
        return createSetMaxOccursCommand(List.of(node), limit, descendants);
    }

    public REMCommand createSetMaxOccursCommand(List<REMNode> nodes, int limit, boolean descendants)
    {
        return new REMCommand("Set limit " + limit, _model, () -> {
            for (REMNode n : nodes)
                setLimit(n, limit, descendants);
        });
    }

    /** Sets the limit of every repeatable element not in pivot. */
    public REMCommand createSetMaxOccursCommand(int limit)
    {
        return new REMCommand("Set limit " + limit + " for all", _model, () -> setLimit(_model.getRoot(), limit, true));
    }

    /** Makes a repeatable node the pivot. */
    public REMCommand createSetPivotCommand(REMNode node)
    {
        return new REMCommand("Set pivot " + node.getRelativeOriginalPath(), _model,
                              node.isRepeatableElement() ? () -> _model.setPivot(node) : null);
    }

    /** Takes node out of the pivot: the pivot becomes its nearest repeatable ancestor. */
    public REMCommand createClearPivotCommand(REMNode node)
    {
        return new REMCommand("Remove " + node.getRelativeOriginalPath() + " from pivot", _model,
                              node.isInPivot() ? () -> _model.setPivot(node.getRepeatableAncestor()) : null);
    }

    public REMCommand createClearFullPivotCommand()
    {
        return new REMCommand("Clear pivot", _model, () -> _model.setPivot(null));
    }

    /** Clears the pivot and every limit. */
    public REMCommand createClearAllCommand()
    {
        return new REMCommand("Clear all", _model, () -> {
            _model.setPivot(null);
            for (REMNode n : _model.getNodes())
                n.setMaxOccurs(-1);
        });
    }

    protected void setLimit(REMNode n, int limit, boolean descendants)
    {
        if (n.isRepeatableElement() && !n.isInPivot())
            n.setMaxOccurs(limit);
        for (int i = 0; descendants && i < n.getChildrenSize(); i++)
            setLimit(n.getChild(i), limit, true);
    }
}
