/*
 * Undoable operation that maps one or more source symbols onto a single target symbol in the
 * shared EnumSymbolMap. execute adds the pairs not yet present and keeps only their sources, so redo
 * adds the same pairs and undo removes just those, never a pair that was mapped before.
 */
package com.valtano.transform.func.functions.mapValues;

import com.valtano.transform.func.functions.GuiMessages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class AddSymbolMappingOperation extends AbstractMapValuesMapperOperation {

    private static final String LABEL = GuiMessages.MapValuesMapperForm_AddSymbolMapping;

    private EnumSymbol sourceSymbols[];
    private EnumSymbol targetSymbol;

    /**
     * The varargs sources may be empty, in which case execute, redo and undo each do nothing.
     */
    public AddSymbolMappingOperation(IUndoContext undoContext, EnumSymbolMap enumSymbolMap, EnumSymbol targetSymbol, EnumSymbol... sourceSymbols) {
        super(undoContext, LABEL, enumSymbolMap);
        this.sourceSymbols = sourceSymbols;
        this.targetSymbol = targetSymbol;
    }

    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        List<EnumSymbol> added = new ArrayList<>();
        for (EnumSymbol sourceSymbol : sourceSymbols) {
            if (!getEnumSymbolMap().areMapped(sourceSymbol, targetSymbol)) {
                getEnumSymbolMap().addMapping(sourceSymbol, targetSymbol);
                added.add(sourceSymbol);
            }
        }
        sourceSymbols = added.toArray(new EnumSymbol[0]);
        return Status.OK_STATUS;
    }

    @Override
    public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        for (EnumSymbol sourceSymbol : sourceSymbols) {
            getEnumSymbolMap().addMapping(sourceSymbol, targetSymbol);
        }
        return Status.OK_STATUS;
    }

    /**
     * Each pair is found by lookup before removal, and removeMapping skips any pair that is no
     * longer present.
     */
    @Override
    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        for (EnumSymbol sourceSymbol : sourceSymbols) {
            getEnumSymbolMap().removeMapping(sourceSymbol, targetSymbol);
        }
        return Status.OK_STATUS;
    }

}
