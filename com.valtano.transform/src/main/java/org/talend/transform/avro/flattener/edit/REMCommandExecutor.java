/*
 * Keeps executed commands on two stacks with the newest on top. execute and redo push onto the
 * undo stack, and undo moves the top command onto the redo stack. Executing a new command empties
 * the redo stack, so a redo can never apply on top of a different change.
 */
package org.talend.transform.avro.flattener.edit;

import java.util.ArrayDeque;
import java.util.Deque;

/** Runs REM commands and keeps them for undo and redo. */
public class REMCommandExecutor
{
    protected final Deque<REMCommand> _undo = new ArrayDeque<>();
    protected final Deque<REMCommand> _redo = new ArrayDeque<>();

    public void clear()
    {
        _undo.clear();
        _redo.clear();
    }

    public void execute(REMCommand command)
    {
        command.execute();
        _undo.push(command);
        // A redo snapshot taken before this command would overwrite its effect, so the redo
        // history is dropped.
        _redo.clear();
    }

    public boolean canUndo()
    {
        return !_undo.isEmpty();
    }

    public String getUndoLabel()
    {
        return canUndo() ? _undo.peek().getLabel() : null;
    }

    public void undo()
    {
        // pop throws NoSuchElementException on an empty stack, so check canUndo first; redo needs
        // canRedo the same way.
        REMCommand c = _undo.pop();
        c.undo();
        _redo.push(c);
    }

    public boolean canRedo()
    {
        return !_redo.isEmpty();
    }

    public String getRedoLabel()
    {
        return canRedo() ? _redo.peek().getLabel() : null;
    }

    public void redo()
    {
        REMCommand c = _redo.pop();
        c.redo();
        _undo.push(c);
    }
}
