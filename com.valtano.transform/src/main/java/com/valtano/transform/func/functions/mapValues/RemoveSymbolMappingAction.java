/*
 * Menu action that removes the mappings of a fixed list of symbols by handing that list to
 * SymbolMappingOperations.removeSymbolMapping.
 */
package com.valtano.transform.func.functions.mapValues;

import com.valtano.transform.editor.action.UpdatableAction;
import com.valtano.transform.func.functions.GuiMessages;

import java.util.List;

public class RemoveSymbolMappingAction extends UpdatableAction {

    private static final String LABEL = GuiMessages.MapValuesMapperForm_RemoveSymbolMapping;

    private SymbolMappingOperations symbolMappingOperations;

    private List<EnumSymbol> symbols;

    public RemoveSymbolMappingAction(SymbolMappingOperations symbolMappingOperations, List<EnumSymbol> symbols) {
        super(LABEL, UpdatableAction.AS_PUSH_BUTTON);
        this.symbolMappingOperations = symbolMappingOperations;
        // The list is the selection captured when the menu was filled, so the action works on
        // those symbols even if the selection later changes. It is always enabled because the
        // popup adds it only for a non-empty selection.
        this.symbols = symbols;
        setEnabled(true);
        setToolTipText(LABEL);

    }

    @Override
    public void run() {
        symbolMappingOperations.removeSymbolMapping(symbols);
    }

    @Override
    protected String getToolTipLabel() {
        return LABEL;
    }

}
