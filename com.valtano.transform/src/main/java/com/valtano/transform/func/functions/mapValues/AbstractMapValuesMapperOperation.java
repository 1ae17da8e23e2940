/*
 * Base for undoable operations on one EnumSymbolMap. The constructor stores the map and registers
 * the given undo context, and subclasses reach the shared map through getEnumSymbolMap.
 */
package com.valtano.transform.func.functions.mapValues;

import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.IUndoContext;

public abstract class AbstractMapValuesMapperOperation extends AbstractOperation {

    private EnumSymbolMap enumSymbolMap;

    protected AbstractMapValuesMapperOperation(IUndoContext undoContext, String label, EnumSymbolMap enumSymbolMap) {
        super(label);
        this.enumSymbolMap = enumSymbolMap;
        addContext(undoContext);
    }

    protected EnumSymbolMap getEnumSymbolMap() {
        return enumSymbolMap;
    }

}
