package com.valtano.transform.func.functions.mapValues;

import java.util.List;

/**
 * The undoable edits of a value mapping that the mapper's toolbar and popup menu offer.
 */
public interface SymbolMappingOperations
{
    boolean isReadOnly();

    /** Removes every mapping. */
    void clearAllMappedValues();

    /** Removes the mappings of the given source or target symbols. */
    void removeSymbolMapping(List<EnumSymbol> symbols);

    /** Maps each source symbol to the target symbol with the same name or description. */
    void autoMap(AutoMapParam param);

    boolean canUndo();

    boolean canRedo();

    void undo();

    void redo();
}
