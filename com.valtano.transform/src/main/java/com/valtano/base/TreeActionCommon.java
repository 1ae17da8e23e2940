package com.valtano.base;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * An undoable model edit. Run alone, doAction executes it through the editor's operation history
 * in the current undo context; inside a composite the composite is what the history holds.
 */
public abstract class TreeActionCommon extends AbstractOperation
{
    protected AppEditor          _editor;
    protected boolean            _done;
    protected TreeActionComposite _composite;
    protected IOperationHistory  _history;

    protected TreeActionCommon(String label, AppEditor editor)
    {
        super(label == null ? "" : label);
        _editor = editor;
    }

    /** Performs the edit; undo and redo come through the operation history. */
    public void doAction()
    {
        IUndoContext context = null;
        if (_composite == null && _editor != null && !_editor.isIgnoreUndoRedo())
            context = _editor.getCurrentUndoContext();
        if (context == null) {
            perform(false);
            return;
        }
        addContext(context);
        _history = _editor.getOperationHistory();
        try {
            _history.execute(this, null, null);
        }
        catch (ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isDone()
    {
        return _done;
    }

    /** Takes this action out of the history: a composite now holds it. */
    void joinComposite(TreeActionComposite composite)
    {
        _composite = composite;
        if (_history != null) {
            _history.replaceOperation(this, new IUndoableOperation[0]);
            _history = null;
        }
    }

    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException
    {
        perform(false);
        return Status.OK_STATUS;
    }

    public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException
    {
        perform(false);
        redone();
        return Status.OK_STATUS;
    }

    /** Runs once the history's redo of this action, all its members included, is done. */
    protected void redone()
    {
    }

    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException
    {
        perform(true);
        return Status.OK_STATUS;
    }

    protected void perform(boolean undo)
    {
        if (undo ? !_done : _done)
            return;
        if (undo)
            undoIt();
        else
            doIt();
        _done = !undo;
    }

    protected abstract void doIt();

    protected abstract void undoIt();
}
