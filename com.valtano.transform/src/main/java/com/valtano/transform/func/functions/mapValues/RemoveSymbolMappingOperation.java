/*
 * Undoable operation that removes the mappings of a list of symbols from an EnumSymbolMap. execute
 * removes them symbol by symbol and records every SymbolMapping that the map reports as removed.
 * undo adds those recorded mappings back, and redo removes the same recorded mappings again. undo
 * and redo therefore depend on execute having run first to fill the record.
 */
package com.valtano.transform.func.functions.mapValues;

import com.valtano.transform.func.functions.GuiMessages;
import com.valtano.transform.func.functions.mapValues.EnumSymbolMap.SymbolMapping;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class RemoveSymbolMappingOperation extends AbstractMapValuesMapperOperation {

    private static final String LABEL = GuiMessages.MapValuesMapperForm_RemoveSymbolMapping;

    private List<EnumSymbol> symbols;

    /**
     * A set, so a mapping returned for more than one symbol in the list is stored and restored
     * only once.
     */
    private Set<SymbolMapping> removedSymbolMappings = new HashSet<SymbolMapping>();

    public RemoveSymbolMappingOperation(IUndoContext undoContext, EnumSymbolMap enumSymbolMap, List<EnumSymbol> symbols) {
        super(undoContext, LABEL, enumSymbolMap);
        this.symbols = symbols;
    }

    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        for (EnumSymbol symbol : this.symbols) {
            this.removedSymbolMappings.addAll(getEnumSymbolMap().removeMapping(symbol));
        }
        return Status.OK_STATUS;
    }

    @Override
    public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        for (SymbolMapping symbolMapping : this.removedSymbolMappings) {
            // Redo removes by the recorded mapping objects rather than by symbol, so it takes away
            // exactly what undo put back.
            getEnumSymbolMap().removeMapping(symbolMapping);
        }
        return Status.OK_STATUS;
    }

    @Override
    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        for (SymbolMapping symbolMapping : this.removedSymbolMappings) {
            getEnumSymbolMap().addMapping(symbolMapping);
        }
        return Status.OK_STATUS;
    }

}
