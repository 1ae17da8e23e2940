/*
 * Undoable operation that empties every symbol mapping in the shared EnumSymbolMap and can put
 * them back. execute snapshots the mapping set before clearing it, and undo re-adds each pair from
 * that snapshot.
 */
package com.valtano.transform.func.functions.mapValues;

import com.valtano.transform.func.functions.GuiMessages;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ClearAllMappedValuesOperation extends AbstractMapValuesMapperOperation {

    private static final String LABEL = GuiMessages.MapValuesMapperForm_ClearAllSymbolMapping;

    /**
     * This stays null until execute runs, so undo requires a prior execute.
     */
    private Set<EnumSymbolMap.SymbolMapping> mapping;

    public ClearAllMappedValuesOperation(IUndoContext undoContext, EnumSymbolMap enumSymbolMap) {
        super(undoContext, LABEL, enumSymbolMap);
    }

    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        mapping = getEnumSymbolMap().getCopyOfMapping();
        getEnumSymbolMap().clearAllMapping();
        return Status.OK_STATUS;
    }

    /**
     * Clears the map without taking a new snapshot. The snapshot from execute is still held, so a
     * later undo restores the same pairs.
     */
    @Override
    public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        getEnumSymbolMap().clearAllMapping();
        return Status.OK_STATUS;
    }

    /**
     * Pairs are added back into whatever the map currently holds, and any pair already present
     * stays single because the map is a set.
     */
    @Override
    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        Iterator<EnumSymbolMap.SymbolMapping> iter = mapping.iterator();
        while (iter.hasNext()) {
            getEnumSymbolMap().addMapping(iter.next());
        }
        return Status.OK_STATUS;
    }

}
