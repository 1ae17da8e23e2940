/*
 * Builds the right-click menu for either tree of the value mapper. The current selection in that
 * side's tree viewer is turned into a list of EnumSymbol objects. When that list is non-empty, a
 * single action that removes their mappings is offered. The TreeMapper reference comes from init,
 * so init must run before fillPopupMenu is called.
 */
package com.valtano.transform.func.functions.mapValues;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.TreeMapper.Side;
import org.talend.transform.treemapper.TreeMapperPopupMenuConfig;

public class MapValuesMapperPopupMenuConfig implements TreeMapperPopupMenuConfig {

    private SymbolMappingOperations symbolMappingOperations;

    private TreeMapper treeMapper;

    public MapValuesMapperPopupMenuConfig(SymbolMappingOperations symbolMappingOperations) {
        this.symbolMappingOperations = symbolMappingOperations;
    }

    @Override
    public void init(TreeMapper treeMapper) {
        this.treeMapper = treeMapper;
    }

    @Override
    public boolean hasPopupMenu(Side side) {
        return true;
    }

    @Override
    public void fillPopupMenu(Side side, IMenuManager menuManager) {
        TreeViewer treeViewer = treeMapper.getTreeViewer(side);
        ITreeSelection structuredSelection = treeViewer.getStructuredSelection();
        List<EnumSymbol> selectedSymbols = getEnumSymbols(structuredSelection);

        if (!selectedSymbols.isEmpty()) {
            menuManager.add(new RemoveSymbolMappingAction(symbolMappingOperations, selectedSymbols));
        }
    }

    /**
     * Casts every selected element to EnumSymbol, so the trees are expected to hold only
     * EnumSymbol elements. An empty selection yields an empty list, which suppresses the menu
     * entry.
     */
    protected List<EnumSymbol> getEnumSymbols(ITreeSelection selection) {
        List<EnumSymbol> symbols = new ArrayList<EnumSymbol>();
        for (Iterator iter = selection.iterator(); iter.hasNext();) {
            Object elem = iter.next();
            symbols.add((EnumSymbol) elem);
        }
        return symbols;
    }

    @Override
    public void dispose() {
    }

}
