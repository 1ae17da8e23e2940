/*
 * Groups several map-values operations so the undo history treats them as one step on the shared
 * EnumSymbolMap. Children are added after construction. execute and redo run them in insertion
 * order and undo runs them in reverse, so each child undoes against the state its successors left
 * behind. The can checks pass only when every child passes, and an empty composite passes all of
 * them and does nothing.
 */
package com.valtano.transform.func.functions.mapValues;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.ICompositeOperation;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class MapValuesMapperCompositeOperation extends AbstractMapValuesMapperOperation implements ICompositeOperation {

    /**
     * Child operations in the order they were added, each keeping its own map and undo context.
     */
    private List<AbstractMapValuesMapperOperation> operations = new ArrayList<>();

    public MapValuesMapperCompositeOperation(IUndoContext undoContext, String label, EnumSymbolMap enumSymbolMap) {
        super(undoContext, label, enumSymbolMap);
    }

    public boolean isEmpty() {
        return operations.isEmpty();
    }

    /**
     * Only AbstractMapValuesMapperOperation instances are accepted, and any other
     * IUndoableOperation fails the cast with a ClassCastException.
     */
    @Override
    public void add(IUndoableOperation operation) {
        operations.add((AbstractMapValuesMapperOperation) operation);
    }

    @Override
    public void remove(IUndoableOperation operation) {
        operations.remove((AbstractMapValuesMapperOperation) operation);
    }

    @Override
    public boolean canExecute() {
        for (AbstractMapValuesMapperOperation op : operations) {
            if (!op.canExecute()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Child statuses are not inspected: the composite reports OK once every child has returned,
     * and an exception from a child stops the loop.
     */
    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        for (AbstractMapValuesMapperOperation op : operations) {
            op.execute(monitor, info);
        }
        return Status.OK_STATUS;
    }

    @Override
    public boolean canRedo() {
        for (AbstractMapValuesMapperOperation op : operations) {
            if (!op.canRedo()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        for (AbstractMapValuesMapperOperation op : operations) {
            op.redo(monitor, info);
        }
        return Status.OK_STATUS;
    }

    @Override
    public boolean canUndo() {
        for (AbstractMapValuesMapperOperation op : operations) {
            if (!op.canUndo()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reverse order matters. For example, with an add of a to x followed by a clear-all, undoing
     * the clear first restores the cleared pairs, and undoing the add then removes a to x. Forward
     * order would let the clear's undo put a to x back.
     */
    @Override
    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        for (int i = operations.size() - 1; i >= 0; i--) {
            operations.get(i).undo(monitor, info);
        }
        return Status.OK_STATUS;
    }

}
