/*
 * Configures the toolbars of the value mapper: each side's tree gets a checkbox action that hides
 * unmapped symbols, and the mapping area gets undo, redo, clear-all and auto-map buttons. The
 * mapping-area actions read their state from the shared EnumSymbolMap and SymbolMappingOperations,
 * and the changing ones send their changes through SymbolMappingOperations. Each action recomputes
 * its enabled or checked state in update(). Filter state is kept per side in paired fields, with
 * LEFT meaning input and any other side meaning output. init must run before the toolbars are
 * filled, since it stores the TreeMapper and creates the two filters.
 */
package com.valtano.transform.func.functions.mapValues;

import com.valtano.transform.editor.action.UpdatableAction;
import com.valtano.transform.TransformPlugin;
import com.valtano.transform.func.functions.GuiMessages;

import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.TreeMapper.Side;
import org.talend.transform.treemapper.TreeMapperToolbarConfig;

public class MapValuesMapperToolbarConfig implements TreeMapperToolbarConfig {

    private static final String FILTER_LABEL = GuiMessages.MapValuesNodeForm_ShowOnlyMapped;

    private static final String CLEAR_ALL_MAPPING_LABEL = GuiMessages.MapValuesMapperForm_ClearAllSymbolMapping;

    private static final String AUTO_MAP_LABEL = GuiMessages.MapValuesMapperForm_AutoMap_Label;

    private static final String AUTO_MAP_TOOLTIP = GuiMessages.MapValuesMapperForm_AutoMap_Tooltip;

    private static final String UNDO_LABEL = GuiMessages.MapValuesMapperForm_Undo;

    private static final String REDO_LABEL = GuiMessages.MapValuesMapperForm_Redo;

    private EnumSymbolMap enumSymbolMap;

    private SymbolMappingOperations symbolMappingOperations;

    private TreeMapper treeMapper;

    /**
     * Whether the show-only-mapped filter is currently applied to the left tree; it starts off,
     * matching the unchecked filter action.
     */
    private boolean inputFilterActivated = false;

    /**
     * Created once in init and reused on every toggle, so removeFilter gets the same instance that
     * setFilters installed.
     */
    private ViewerFilter inputFilter;

    private boolean outputFilterActivated = false;

    private ViewerFilter outputFilter;

    public MapValuesMapperToolbarConfig(EnumSymbolMap enumSymbolMap, SymbolMappingOperations symbolMappingOperations) {
        this.enumSymbolMap = enumSymbolMap;
        this.symbolMappingOperations = symbolMappingOperations;
    }

    private boolean isReadOnly() {
        return this.symbolMappingOperations.isReadOnly();
    }

    protected TreeMapper getTreeMapper() {
        return treeMapper;
    }

    @Override
    public void init(final TreeMapper treeMapper) {
        this.treeMapper = treeMapper;
        // Two separate filter instances are made so each tree can be filtered and unfiltered
        // without touching the other.
        this.inputFilter = createFilter();
        this.outputFilter = createFilter();
    }

    private ViewerFilter createFilter() {
        ViewerFilter filter = new ViewerFilter() {
            @Override
            public boolean select(Viewer viewer, Object parentElement, Object element) {
                // Keeps an element only when the map reports it as mapped; each tree element is
                // assumed to be an EnumSymbol.
                return enumSymbolMap.isMapped((EnumSymbol) element);
            }
        };
        return filter;
    }

    @Override
    public boolean hasInputLabel(Side side) {
        return true;
    }

    @Override
    public String getInputLabel(Object input, Side side) {
        // The left tree shows the source path and the right tree shows the target path. Each falls
        // back to the not-specified message when that end of the map has no element, and any other
        // side gets an empty label.
        switch (side) {
        case LEFT:
            return this.enumSymbolMap.hasSourceMapElem() ? this.enumSymbolMap.getSourcePath()
                    : GuiMessages.MapValuesNodeForm_notSpecified;
        case RIGHT:
            return this.enumSymbolMap.hasTargetMapElem() ? this.enumSymbolMap.getTargetPath()
                    : GuiMessages.MapValuesNodeForm_notSpecified;
        default:
            return ""; //$NON-NLS-1$
        }
    }

    @Override
    public Listener getInputLabelListener(Side side) {
        return null;
    }

    @Override
    public boolean hasToolbar(Side side) {
        return true;
    }

    @Override
    public void fillToolbar(ToolBarManager toolbarManager, Side side) {
        toolbarManager.add(new MapValuesFilterAction(side));
    }

    @Override
    public boolean hasMappingToolbar() {
        return true;
    }

    /**
     * The order sets the button layout: undo and redo first, then clear-all, then auto-map, with
     * separators between the groups.
     */
    @Override
    public void fillMappingToolbar(ToolBarManager toolbarManager) {
        toolbarManager.add(new UndoAction());
        toolbarManager.add(new RedoAction());
        toolbarManager.add(new Separator());
        toolbarManager.add(new ClearAllSymbolMappingAction());
        toolbarManager.add(new Separator());
        toolbarManager.add(new AutoMapAction());
    }

    @Override
    public void dispose() {
    }

    /**
     * Any side other than LEFT reads the output flag.
     */
    private boolean isFilterActivated(Side side) {
        return side == Side.LEFT ? this.inputFilterActivated : this.outputFilterActivated;
    }

    private void setFilterActivated(Side side, boolean activated) {
        if (side == Side.LEFT) {
            this.inputFilterActivated = activated;
        } else {
            this.outputFilterActivated = activated;
        }
    }

    private ViewerFilter getFilter(Side side) {
        return side == Side.LEFT ? this.inputFilter : this.outputFilter;
    }

    /**
     * Applying the filter uses setFilters, which replaces whatever filters the viewer had with
     * only this one, while deactivating removes just this filter. The mapping lines are redrawn
     * afterwards because hiding or showing rows moves the tree items they connect. The flag is
     * recorded last, so the filter action's checked state follows the viewer change.
     */
    private void activateFilter(Side side, ViewerFilter filter, boolean activate) {
        if (activate) {
            this.treeMapper.getTreeViewer(side).setFilters(new ViewerFilter[] { filter });
        } else {
            this.treeMapper.getTreeViewer(side).removeFilter(filter);
        }
        this.treeMapper.redrawMapping();
        setFilterActivated(side, activate);
    }

    /**
     * Checkbox toolbar action bound to one side; each run flips that side's filter between applied
     * and removed.
     */
    private class MapValuesFilterAction extends UpdatableAction {

        private Side side;

        public MapValuesFilterAction(Side side) {
            super(FILTER_LABEL, UpdatableAction.AS_CHECK_BOX);
            this.side = side;
            setEnabled(true);
            setToolTipText(FILTER_LABEL);
            setChecked(false);
        }

        @Override
        public ImageDescriptor getImageDescriptor() {
            return TransformPlugin.getImageDescriptor("com.valtano.transform.images.filter");
        }

        @Override
        public void run() {
            // Reads the stored flag rather than the checkbox, so the toggle follows the filter's
            // recorded state. For example, when the flag is false, run applies the filter and sets
            // the flag to true.
            boolean activated = isFilterActivated(this.side);
            activateFilter(this.side, getFilter(this.side), !activated);
        }

        @Override
        protected boolean getCheckedState() {
            return isFilterActivated(this.side);
        }

        @Override
        protected boolean getEnabledState() {
            return true;
        }

        @Override
        protected String getToolTipLabel() {
            return FILTER_LABEL;
        }

        @Override
        public void update() {
            super.update();
            // Brings the checkbox back in line with the stored flag after the base update.
            setChecked(getCheckedState());
        }

    }

    /**
     * Push button that empties the whole map through the operations object; it is enabled only
     * while the map has mapped values.
     */
    private class ClearAllSymbolMappingAction extends UpdatableAction {

        public ClearAllSymbolMappingAction() {
            super(CLEAR_ALL_MAPPING_LABEL, UpdatableAction.AS_PUSH_BUTTON);
            // The initial enabled state is taken at construction; later changes are picked up only
            // when update runs.
            setEnabled(enumSymbolMap.hasMappedValues());
            setToolTipText(CLEAR_ALL_MAPPING_LABEL);
        }

        @Override
        public ImageDescriptor getImageDescriptor() {
            return TransformPlugin.getImageDescriptor("com.valtano.transform.images.clear");
        }

        @Override
        public void run() {
            symbolMappingOperations.clearAllMappedValues();
        }

        @Override
        protected boolean getEnabledState() {
            return enumSymbolMap.hasMappedValues();
        }

        @Override
        protected String getToolTipLabel() {
            return CLEAR_ALL_MAPPING_LABEL;
        }

        @Override
        public void update() {
            super.update();
            setEnabled(getEnabledState());
        }

    }

    /**
     * The undo and redo buttons delegate to SymbolMappingOperations and take their enabled state
     * from its canUndo and canRedo answers, with separate images for the disabled look.
     */
    private class UndoAction extends UpdatableAction {

        public UndoAction() {
            super(UNDO_LABEL, UpdatableAction.AS_PUSH_BUTTON);
            setEnabled(symbolMappingOperations.canUndo());
            setToolTipText(UNDO_LABEL);

        }

        @Override
        public ImageDescriptor getImageDescriptor() {
            return TransformPlugin.getImageDescriptor("com.valtano.transform.images.undo");
        }

        @Override
        public ImageDescriptor getDisabledImageDescriptor() {
            return TransformPlugin.getImageDescriptor("com.valtano.transform.images.undo.disabled");
        }

        public void run() {
            symbolMappingOperations.undo();
        }

        @Override
        protected boolean getEnabledState() {
            return symbolMappingOperations.canUndo();
        }

        @Override
        protected String getToolTipLabel() {
            return UNDO_LABEL;
        }

        @Override
        public void update() {
            super.update();
            setEnabled(getEnabledState());
        }

    }

    /**
     * Same pattern as UndoAction, in the redo direction.
     */
    private class RedoAction extends UpdatableAction {

        public RedoAction() {
            super(REDO_LABEL, UpdatableAction.AS_PUSH_BUTTON);
            setEnabled(symbolMappingOperations.canRedo());
            setToolTipText(REDO_LABEL);

        }

        @Override
        public ImageDescriptor getImageDescriptor() {
            return TransformPlugin.getImageDescriptor("com.valtano.transform.images.redo");
        }

        @Override
        public ImageDescriptor getDisabledImageDescriptor() {
            return TransformPlugin.getImageDescriptor("com.valtano.transform.images.redo.disabled");
        }

        public void run() {
            symbolMappingOperations.redo();
        }

        @Override
        protected boolean getEnabledState() {
            return symbolMappingOperations.canRedo();
        }

        @Override
        protected String getToolTipLabel() {
            return REDO_LABEL;
        }

        @Override
        public void update() {
            super.update();
            setEnabled(getEnabledState());
        }

    }

    /**
     * Push button that opens a dialog for auto-mapping options. It is enabled only when the mapper
     * is not read-only and areAllMapped reports that at least one symbol is still unmapped.
     */
    private class AutoMapAction extends UpdatableAction {

        public AutoMapAction() {
            super(AUTO_MAP_LABEL, UpdatableAction.AS_PUSH_BUTTON);
            setEnabled(!isReadOnly() && ! MapValuesMapperToolbarConfig.this.enumSymbolMap.areAllMapped());
            setToolTipText(AUTO_MAP_TOOLTIP);
        }

        @Override
        public void run() {
            // The dialog is parented on the active shell of the current display, so run is
            // expected on the UI thread.
            AutoMapDialog dialog = new AutoMapDialog(Display.getCurrent().getActiveShell(), AUTO_MAP_LABEL);
            // Only an OK result passes the chosen parameters to autoMap; cancelling leaves the map
            // unchanged.
            if (dialog.open() == Dialog.OK) {
                AutoMapParam param = dialog.getParam();
                MapValuesMapperToolbarConfig.this.symbolMappingOperations.autoMap(param);
            }
        }

        @Override
        protected boolean getEnabledState() {
            return !isReadOnly() && !MapValuesMapperToolbarConfig.this.enumSymbolMap.areAllMapped();
        }

        @Override
        protected String getToolTipLabel() {
            return AUTO_MAP_TOOLTIP;
        }

        @Override
        public void update() {
            super.update();
            setEnabled(getEnabledState());
        }

    }

}
