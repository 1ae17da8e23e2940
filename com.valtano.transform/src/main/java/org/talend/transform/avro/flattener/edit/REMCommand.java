/*
 * Wraps a Runnable that edits a RepeatableElementModel in a command whose effect is recorded as
 * two snapshots, taken just before and just after the run. Undo and redo restore one of those
 * snapshots instead of reversing or re-running the change. A snapshot holds only the pivot and
 * each node's limit, so any other effect of the change is neither detected by isRunnable nor
 * undone. execute, undo and redo are package-private and are driven by REMCommandExecutor.
 */
package org.talend.transform.avro.flattener.edit;

import java.util.List;

import org.talend.transform.avro.flattener.model.REMNode;
import org.talend.transform.avro.flattener.model.RepeatableElementModel;

/**
 * An undoable change of a model: it keeps the pivot and limits from before and after its run.
 */
public class REMCommand
{
    protected final String                 _label;
    protected final RepeatableElementModel _model;
    protected final Runnable               _change;
    protected State                        _before, _after;

    public REMCommand(String label, RepeatableElementModel model, Runnable change)
    {
        _label = label;
        _model = model;
        _change = change;
    }

    /** False when the command would change nothing. */
    public boolean isRunnable()
    {
        if (_model == null || _change == null)
            return false;
        State s = new State();
        // The change really runs here and is then rolled back, so checking runnability briefly
        // alters the model.
        _change.run();
        // A change counts only if it moves the pivot to another node or alters at least one limit.
        boolean changed = !new State().equals(s);
        s.restore();
        return changed;
    }

    public String getLabel()
    {
        return _label;
    }

    void execute()
    {
        // The before snapshot must be taken ahead of the run, or undo would restore the changed
        // state.
        _before = new State();
        _change.run();
        _after = new State();
    }

    void undo()
    {
        // Restores onto the node objects captured in the snapshot's own list, setting each limit
        // by position.
        _before.restore();
    }

    void redo()
    {
        _after.restore();
    }

    /** The pivot and every node's limit. */
    class State
    {
        /**
         * Field initializers run in order, so the nodes are read before the limits array is sized,
         * and the block below fills the array last.
         */
        final REMNode   _pivot = _model.getPivot();
        final List<REMNode> _nodes = _model.getNodes();
        final int[]     _limits = new int[_nodes.size()];
        {
            for (int i = 0; i < _limits.length; i++)
                _limits[i] = _nodes.get(i).getMaxOccurs();
        }

        void restore()
        {
            _model.setPivot(_pivot);
            for (int i = 0; i < _limits.length; i++)
                _nodes.get(i).setMaxOccurs(_limits[i]);
        }

        public boolean equals(Object o)
        {
            // The pivot is compared by identity and the limits element by element in node order.
            return o instanceof State && ((State)o)._pivot == _pivot && java.util.Arrays.equals(((State)o)._limits, _limits);
        }

        public int hashCode()
        {
            return java.util.Arrays.hashCode(_limits);
        }
    }
}
