/*
 * setupPanel builds the panel and then calls setObjectInternal, which reads the MapValues
 * expression into a fresh EnumSymbolMap. Its first argument gives the source map element and its
 * second holds ValueMapping expressions of constants. createMapper wires a TreeMapper to that map
 * through the inner SymbolProvider and SymbolDnDConfig. Every later edit is an operation run by
 * execute on the form's private history, and mappingChanged then refreshes the trees and toolbars.
 * commit deletes all ValueMapping children of the values argument and pastes new ones from the
 * map. This needs a prior load to have set _enumSymbolMap.
 */
package com.valtano.transform.func.functions.mapValues;

import com.valtano.base.BaseNode;
import com.valtano.base.TreeActionComposite;
import com.valtano.gui.AbstractForm;
import com.valtano.gui.Form;
import com.valtano.gui.eclipse.GridData;
import com.valtano.transform.editor.action.UpdatableAction;
import com.valtano.transform.expr.ExprMapElemRefNode;
import com.valtano.transform.expr.ExprNode;
import com.valtano.transform.func.FuncNode;
import com.valtano.transform.func.functions.ConstNode;
import com.valtano.transform.func.functions.GuiMessages;
import com.valtano.transform.func.functions.mapValues.EnumSymbolMap.SymbolMapping;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.runtime.RuntimeEngineInternal;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.DefaultOperationHistory;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.TreeMapper.Side;
import org.talend.transform.treemapper.TreeMapperConfiguration;
import org.talend.transform.treemapper.TreeMapperContentProvider;
import org.talend.transform.treemapper.TreeMapperDnDConfig;
import org.talend.transform.treemapper.renderer.MappingRendererConfig;
import org.talend.transform.treemapper.selection.DefaultTreeMapperSelectionService;

/**
 * Edits a value-mapping expression in a tree mapper: the left tree lists the symbols (child
 * elements) of the source map element, the right tree those of the target, with a line for each
 * mapping. Dragging source symbols onto a target maps them; the toolbar and popup configs give
 * undo, redo, clear, auto map, removal and the show-only-mapped filters. Edits go into an
 * EnumSymbolMap with the form's own undo history; nothing is written back to the expression
 * until commit().
 */
public class MapValuesMapperForm extends AbstractForm implements Form, SymbolMappingOperations
{
    private static final Logger _log = LoggerFactory.getLogger(MapValuesMapperForm.class);

    /**
     * Parent of the tree mapper control; it is null until setupPanel runs, and setObjectInternal
     * does nothing while it is null or disposed.
     */
    protected Composite                   _mapperPanel;

    protected TreeMapper                  _treeMapper;

    /**
     * The working mappings, replaced by each createMapper call. The providers, the operations and
     * commit all read this field, so they must see the same instance.
     */
    protected EnumSymbolMap               _enumSymbolMap;

    /**
     * Filled as the mapper asks the toolbar config to fill each toolbar, so that mappingChanged
     * can update their actions. It is cleared whenever a new mapper is built.
     */
    protected final List<ToolBarManager>  _toolbars = new ArrayList<ToolBarManager>();

    /**
     * A history of this form's own, separate from the editor's. Every operation made here is
     * tagged with _undoContext, so canUndo, undo and redo only see this form's edits.
     */
    protected final IOperationHistory     _history = new DefaultOperationHistory();

    protected final IUndoContext          _undoContext = new ObjectUndoContext(this);

    protected ExprNode                    _mapValuesExprNode;

    protected ExprNode                    _sourceMapElemArg;

    protected ExprNode                    _valuesArg;

    /**
     * Set to null on each load and passed as the second parameter of every getArgValue and
     * getArgCount call below.
     */
    protected ExprNode                    _userFuncExpr;

    protected MapElemNode         _sourceMapElem;

    protected MapElemNode         _targetMapElem;

    public MapValuesMapperForm()
    {
        _helpContext = "func_mapvalues";
    }

    public boolean isUseScrollPanel()
    {
        return (false);
    }

    protected boolean hasAdvancedButton()
    {
        return (false);
    }

    /**
     * The mapper is made by setObjectInternal (its configs hold the symbol map of the node shown);
     * the function form is shown without a setObject call, so it is loaded here too.
     */
    public void setupPanel()
    {
        GridData gd = new GridData();

        // The span of 12 and the fill on both axes give the mapper the whole row and any spare
        // height; the hints set its starting size to 600 by 300.
        _mapperPanel = new Composite(_currentlyPopulatingPanel, SWT.NONE);
        _mapperPanel.setLayout(new FillLayout());
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.horizontalSpan = 12;
        gd.heightHint = 300;
        gd.widthHint = 600;
        _mapperPanel.setLayoutData(gd);
        // Disposing the panel flushes this form's undo and redo entries, so the history holds no
        // operations on a map whose widgets are gone.
        _mapperPanel.addDisposeListener(e -> _history.dispose(_undoContext, true, true, true));

        Label instLabel = new Label(_currentlyPopulatingPanel, SWT.WRAP);
        instLabel.setText(GuiMessages.MapValuesNodeForm_DragValuesToOutput);
        gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        gd.horizontalSpan = 12;
        instLabel.setLayoutData(gd);

        // With no property-change node there is no expression to read, so the mapper is not built
        // here.
        if (getPropertyChangeNode() != null)
            setObjectInternal(_baseNode);
    }

    /** A new mapper with the configs of the mapValues package over symbolMap. */
    protected void createMapper(EnumSymbolMap symbolMap)
    {
        // The old control and the undo entries that point at the previous map are dropped before
        // the new map is installed. Otherwise undo could replay operations against a map that is
        // no longer shown.
        if (_treeMapper != null)
            _treeMapper.dispose();
        _history.dispose(_undoContext, true, true, true);
        _toolbars.clear();
        _enumSymbolMap = symbolMap;
        // One provider instance serves as configuration, content provider, label provider and
        // renderer config for both sides.
        SymbolProvider provider = new SymbolProvider();
        _treeMapper = new TreeMapper();
        _treeMapper.setConfiguration(provider);
        _treeMapper.setContentProvider(provider);
        _treeMapper.setSelectionService(new DefaultTreeMapperSelectionService());
        // This anonymous subclass only records each toolbar it fills, so that mappingChanged can
        // update its actions later.
        _treeMapper.setToolbarConfig(new MapValuesMapperToolbarConfig(symbolMap, this) {
            @Override
            public void fillToolbar(ToolBarManager toolbarManager, Side side)
            {
                super.fillToolbar(toolbarManager, side);
                _toolbars.add(toolbarManager);
            }

            @Override
            public void fillMappingToolbar(ToolBarManager toolbarManager)
            {
                super.fillMappingToolbar(toolbarManager);
                _toolbars.add(toolbarManager);
            }
        });
        _treeMapper.setPopupMenuConfig(new MapValuesMapperPopupMenuConfig(this));
        _treeMapper.setDndConfig(new SymbolDnDConfig());
        // The control is created inside _mapperPanel before the input is set. The panel is then
        // laid out again so the new control takes its space.
        _treeMapper.createControl(_mapperPanel);
        _treeMapper.setInput(symbolMap);
        _mapperPanel.layout(true, true);
    }

    /** Runs op in the form's history, then shows the result. */
    protected void execute(IUndoableOperation op)
    {
        // A failing operation is logged and not rethrown. The view is refreshed either way, so it
        // shows whatever state the map was left in.
        try
        {
            _history.execute(op, null, null);
        }
        catch (ExecutionException e)
        {
            _log.error("MapValues mapping", e);
        }
        mappingChanged();
    }

    protected void mappingChanged()
    {
        _treeMapper.refresh(true, false);
        // Actions such as undo and redo change their enabled state after each edit, so every
        // recorded toolbar is updated.
        for (ToolBarManager toolbar : _toolbars)
        {
            UpdatableAction.updateActions(toolbar);
        }
    }

    public boolean isReadOnly()
    {
        // Any display type other than 0 counts as read-only, and dragStart refuses a drag in that
        // case.
        return _displayType != 0;
    }

    public void clearAllMappedValues()
    {
        execute(new ClearAllMappedValuesOperation(_undoContext, _enumSymbolMap));
    }

    public void removeSymbolMapping(List<EnumSymbol> symbols)
    {
        execute(new RemoveSymbolMappingOperation(_undoContext, _enumSymbolMap, symbols));
    }

    /** Maps each source symbol not yet mapped to the first target with the same name (description). */
    public void autoMap(AutoMapParam param)
    {
        // All matches are collected into one composite operation, so a whole auto map is a single
        // undo step. The isMapped check sees the map as it was before this auto map runs, because
        // none of the added operations has run yet. Example with NAME: sources A and B and targets
        // B and C give one operation, B to B. A finds no match, and a source that is already
        // mapped is skipped.
        MapValuesMapperCompositeOperation op = new MapValuesMapperCompositeOperation(_undoContext,
                GuiMessages.MapValuesMapperForm_AutoMap_Label, _enumSymbolMap);
        for (EnumSymbol source : _enumSymbolMap.getSymbols(Side.LEFT))
        {
            for (EnumSymbol target : _enumSymbolMap.getSymbols(Side.RIGHT))
            {
                String key = param == AutoMapParam.NAME ? source.getSymbol() : source.getDescription();
                String targetKey = param == AutoMapParam.NAME ? target.getSymbol() : target.getDescription();
                // A null key never matches, so symbols without a description are skipped when
                // matching by description.
                if (!_enumSymbolMap.isMapped(source) && key != null && key.equals(targetKey))
                {
                    op.add(new AddSymbolMappingOperation(_undoContext, _enumSymbolMap, target, source));
                    // Only the first target with an equal key is used for each source.
                    break;
                }
            }
        }
        // An empty operation is not executed, which leaves no empty undo entry and skips the
        // refresh.
        if (!op.isEmpty())
            execute(op);
    }

    public boolean canUndo()
    {
        return _history.canUndo(_undoContext);
    }

    public boolean canRedo()
    {
        return _history.canRedo(_undoContext);
    }

    public void undo()
    {
        try
        {
            _history.undo(_undoContext, null, null);
        }
        catch (ExecutionException e)
        {
            _log.error("MapValues undo", e);
        }
        mappingChanged();
    }

    public void redo()
    {
        try
        {
            _history.redo(_undoContext, null, null);
        }
        catch (ExecutionException e)
        {
            _log.error("MapValues redo", e);
        }
        mappingChanged();
    }

    /** The symbol of the constant on side, or a symbol of its own when the structure has none. */
    protected EnumSymbol getSymbol(ConstNode constNode, Side side)
    {
        // When this side has no symbol with the constant's value, a new EnumSymbol is built from
        // the constant's value and description, so a mapping stored in the expression can still be
        // added to the map.
        EnumSymbol symbol = _enumSymbolMap.getEnumSymbol(constNode.getValue(), side);
        return symbol != null ? symbol : new EnumSymbol(side, constNode.getValue(),
                constNode.getDescription(), Integer.MAX_VALUE);
    }

    /**
     * Both trees show the symbols of their side (no children); a mapping element is a
     * SymbolMapping.
     */
    protected class SymbolProvider extends LabelProvider implements ITreeContentProvider,
            TreeMapperConfiguration, TreeMapperContentProvider, MappingRendererConfig
    {
        public ITreeContentProvider getContentProvider(Side side)
        {
            return this;
        }

        public IBaseLabelProvider getLabelProvider(Side side)
        {
            return this;
        }

        public MappingRendererConfig getMappingRendererConfig()
        {
            return this;
        }

        public String getText(Object element)
        {
            EnumSymbol symbol = (EnumSymbol) element;
            // A symbol with a description shows both parts; for example, symbol M with description
            // Male reads "M (Male)".
            return symbol.hasDescription() ? symbol.getSymbol() + " (" + symbol.getDescription() + ")"
                    : symbol.getSymbol();
        }

        public Object[] getElements(Object input)
        {
            // The input is already the array that getTreeInput returned for this side.
            return (Object[]) input;
        }

        public Object[] getChildren(Object element)
        {
            // Both trees are flat lists, so no element has children or a parent.
            return new Object[0];
        }

        public Object getParent(Object element)
        {
            return null;
        }

        public boolean hasChildren(Object element)
        {
            return false;
        }

        public Object getTreeInput(Object mapperInput, Side side)
        {
            return ((EnumSymbolMap) mapperInput).getSymbolsAsArray(side);
        }

        public boolean isMapped(Object element)
        {
            // Only symbols can be mapped; any other element reports false.
            return element instanceof EnumSymbol && _enumSymbolMap.isMapped((EnumSymbol) element);
        }

        public List<Object> getMappingElements(Object element)
        {
            // A symbol gets its own mappings and any other element gets all of them. The result is
            // a new list, so the mapper does not hold the map's own collection.
            return new ArrayList<Object>(element instanceof EnumSymbol ? _enumSymbolMap
                    .getMappingElements((EnumSymbol) element) : _enumSymbolMap.getCopyOfMapping());
        }

        public Object getMappedElement(Object mappingElement, Side side)
        {
            return ((SymbolMapping) mappingElement).getMappedSymbol(side);
        }

        public Object getVirtualMappingElement(Object leftElement, Object rightElement)
        {
            // Builds a mapping object for the two symbols but does not add it to the map.
            return new SymbolMapping((EnumSymbol) leftElement, (EnumSymbol) rightElement);
        }

        public int getWidth(Object mappingElement)
        {
            // Every mapping line is drawn the same way: width 1, in the system dark blue.
            return 1;
        }

        public Color getColor(Object mappingElement)
        {
            return _mapperPanel.getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE);
        }
    }

    /** Source symbols dragged onto a target symbol are mapped to it (one undoable step). */
    protected class SymbolDnDConfig implements TreeMapperDnDConfig
    {
        public void init(TreeMapper treeMapper)
        {
        }

        public boolean isDragSource(Side side)
        {
            // Symbols are dragged only from the left tree and dropped only on the right one.
            return side.isLeft();
        }

        public DragSourceListener getDragListener(final Side side)
        {
            return new DragSourceAdapter() {
                public void dragStart(DragSourceEvent event)
                {
                    IStructuredSelection sel = _treeMapper.getTreeViewer(side).getStructuredSelection();
                    // A drag is refused when the form is read-only or nothing is selected. The
                    // selection is still stored in LocalSelectionTransfer, and the drop reads it
                    // from there.
                    event.doit = !isReadOnly() && !sel.isEmpty();
                    LocalSelectionTransfer.getTransfer().setSelection(sel);
                }

                public void dragSetData(DragSourceEvent event)
                {
                    event.data = LocalSelectionTransfer.getTransfer().getSelection();
                }
            };
        }

        public int getDragOperations(Side side)
        {
            // The drop handler ignores the operation type, so copy and move both just add
            // mappings.
            return DND.DROP_COPY | DND.DROP_MOVE;
        }

        public Transfer[] getDragTransfers(Side side)
        {
            return new Transfer[] { LocalSelectionTransfer.getTransfer() };
        }

        public boolean isDropTarget(Side side)
        {
            return !side.isLeft();
        }

        public DropTargetListener getDropListener(Side side)
        {
            return new DropTargetAdapter() {
                public void drop(DropTargetEvent event)
                {
                    // A drop that does not land on a symbol item is ignored.
                    if (event.item == null || !(event.item.getData() instanceof EnumSymbol))
                        return;
                    List<EnumSymbol> sources = new ArrayList<EnumSymbol>();
                    Object sel = LocalSelectionTransfer.getTransfer().getSelection();
                    // A selection that is not structured yields an empty loop, so nothing happens.
                    for (Object o : sel instanceof IStructuredSelection ? ((IStructuredSelection) sel).toList()
                            : new ArrayList<Object>())
                    {
                        // Only symbols that report isInput are kept. If none remain, no operation
                        // runs.
                        if (o instanceof EnumSymbol && ((EnumSymbol) o).isInput())
                            sources.add((EnumSymbol) o);
                    }
                    // All dropped sources go into one operation on the target, so one drop is one
                    // undo step.
                    if (!sources.isEmpty())
                        execute(new AddSymbolMappingOperation(_undoContext, _enumSymbolMap,
                                (EnumSymbol) event.item.getData(), sources.toArray(new EnumSymbol[0])));
                }
            };
        }

        public int getDropOperations(Side side)
        {
            return DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT;
        }

        public Transfer[] getDropTransfers(Side side)
        {
            return new Transfer[] { LocalSelectionTransfer.getTransfer() };
        }

        public void dispose()
        {
        }
    }

    @Override
    public boolean setObject(final BaseNode node)
    {
        // The load runs under the editor's wait cursor, and false is returned whatever the load
        // did.
        _editor.showWaitCursorWhile(new Runnable() {
            public void run()
            {
                setObjectInternal(node);
            }
        });

        return (false);
    }

    protected boolean setObjectInternal(BaseNode node)
    {
        // super.setObject runs before the panel check, so the base form receives the node even
        // when nothing is filled.
        super.setObject(node);

        // A null panel means setupPanel has not built the widgets yet, so there is nothing to fill.
        if (_mapperPanel == null || _mapperPanel.isDisposed())
        {
            return (false);
        }

        // A fresh symbol map is created on every load, so any earlier edits not committed are dropped.
        EnumSymbolMap symbolMap = new EnumSymbolMap();

        // The property-change node is cast to an ExprNode whose argument 0 is the source element
        // and argument 1 the list of ValueMapping expressions.
        _mapValuesExprNode = (ExprNode) getPropertyChangeNode();

        _userFuncExpr = null;

        _sourceMapElemArg = (ExprNode) _mapValuesExprNode.getArgValue(0, _userFuncExpr);
        _valuesArg = (ExprNode) _mapValuesExprNode.getArgValue(1, _userFuncExpr);

        String inElemText = GuiMessages.MapValuesNodeForm_notSpecified;
        _sourceMapElem = null;
        // The source stays unset unless the first child is a map element reference. In that case
        // the source tree is empty and its label reads as not specified.
        if (_sourceMapElemArg.getReadOnlyChildCount() > 0)
        {
            BaseNode child = _sourceMapElemArg.getReadOnlyChildAt(0);
            if (child instanceof ExprMapElemRefNode)
            {
                ExprMapElemRefNode sourceMapElemRef = (ExprMapElemRefNode) child;
                inElemText = sourceMapElemRef.toString();
                _sourceMapElem = sourceMapElemRef.getMapElem();
                symbolMap.setSourceMapElem(_sourceMapElem, inElemText);
            }
        }

        // This is the starting point for the origins of the output nodes.
        _targetMapElem = ((MapElemNode) _mapValuesExprNode.getEnclosingNode());

        symbolMap.setTargetMapElem(_targetMapElem, _mapValuesExprNode.getEnclosingNode().toString());
        createMapper(symbolMap);

        // Put in any values already are in the ValueMapping exprs
        int childCount = _valuesArg.getArgCount(_userFuncExpr);
        // Example: one ValueMapping with output constant Y and input constants 1 and 2 adds the
        // mappings 1 to Y and 2 to Y. An output or input that is not a constant is skipped.
        for (int i = 0; i < childCount; i++)
        {
            // Arg 0 holds the output value, arg 1 the input values
            ExprNode childNode = (ExprNode) _valuesArg.getArgValue(i, _userFuncExpr);
            ExprNode outExprArg = (ExprNode) childNode.getArgValue(0, _userFuncExpr);
            if (outExprArg != null)
            {
                ExprNode outValueArgNode = (ExprNode) outExprArg.getArgValue(0,
                        _userFuncExpr);
                if (outValueArgNode != null)
                {
                    FuncNode func = outValueArgNode.getFunc();
                    if ((func != null) && (func instanceof ConstNode))
                    {
                        ConstNode constFunc = (ConstNode) func;
                        EnumSymbol outSymbol = getSymbol(constFunc, Side.RIGHT);
                        ExprNode inExprArg = (ExprNode) childNode.getArgValue(1,
                                _userFuncExpr);

                        int inValuesCount = inExprArg.getArgCount(_userFuncExpr);

                        for (int inValueInd = 0; inValueInd < inValuesCount; inValueInd++)
                        {
                            ExprNode inValueArgNode = (ExprNode) inExprArg
                                    .getArgValue(inValueInd, _userFuncExpr);
                            FuncNode inFunc = inValueArgNode.getFunc();
                            if ((inFunc != null) && (inFunc instanceof ConstNode))
                            {
                                ConstNode inConstFunc = (ConstNode) inFunc;
                                // Mappings are added to the map directly and not through the
                                // history, which createMapper has just cleared. Undo therefore
                                // cannot go back past the loaded state.
                                symbolMap.addMapping(getSymbol(inConstFunc, Side.LEFT), outSymbol);
                            }
                        }
                    }
                }
            }
        }
        // A single refresh after all the direct additions shows the loaded mappings.
        mappingChanged();

        return (false);
    }

    /**
     * Appends a General/Constant call as the last child of exprArg, then sets its value from the
     * symbol and its description from the symbol's description. The last child is taken to be
     * the new one because the paste index is -1.
     */
    protected void pasteConst(ExprNode exprArg, EnumSymbol elemNode, TreeActionComposite action)
    {
        FuncNode constPasteNode = ((RuntimeEngineInternal) _editor.getRuntime())
                .findFunc("General/Constant");

        // Put in a const function
        exprArg.doPaste(exprArg.getTree(), constPasteNode, 2, -1, null,
                action);

        // Now fill in the values correctly
        ExprNode constExpr = (ExprNode) exprArg.getChildAt(exprArg.getChildCount() - 1);
        ConstNode constNode = (ConstNode) constExpr.getFunc();
        constNode.setValue(elemNode.getSymbol());
        constNode.setDescription(elemNode.getDescription());
        constExpr.treeStringModified();
    }

    @Override
    public void commit()
    {
        if (_log.isDebugEnabled())
        {
            _log.debug("commit");
        }

        // The expression is laid out as in setObjectInternal, with the ValueMapping expressions
        // under argument 1.
        ExprNode exprNode = (ExprNode) getPropertyChangeNode();
        ExprNode userFuncExpr = null;
        ExprNode valuesArg = (ExprNode) exprNode.getArgValue(1, userFuncExpr);
        // Shown in a properties dialog the form has no property-change action: the edits are then
        // one undoable action of their own.
        TreeActionComposite action = _propertyChangeAction != null ? _propertyChangeAction
                : new TreeActionComposite(exprNode.getName(), _editor);

        // Remove all ValueMapping exprs
        while (valuesArg.getArgCount(userFuncExpr) > 0)
        {
            ExprNode childNode = (ExprNode) valuesArg.getArgValue(0, userFuncExpr);
            childNode.doDelete(action);
        }

        FuncNode funcNode = ((RuntimeEngineInternal) _editor.getRuntime())
                .findFunc("General/ValueMapping");

        // Put in the ones that are now there
        // Go through the target symbols, then the mapped ones that the structure does not have
        int valueMappingInd = 0;
        // Structure targets come first, in their order, followed by mapped targets the structure
        // lacks. The LinkedHashSet keeps that order and drops duplicates; for example, right
        // symbols A and B plus a mapping to X give A, B, X.
        Set<EnumSymbol> targets = new LinkedHashSet<EnumSymbol>(_enumSymbolMap.getSymbols(Side.RIGHT));
        for (SymbolMapping mapping : _enumSymbolMap.getCopyOfMapping())
        {
            targets.add(mapping.getTargetSymbol());
        }
        for (EnumSymbol vmeNode : targets)
        {
            // If the output value has any input values, create a ValueMapping
            // expr.
            List<EnumSymbol> inputs = _enumSymbolMap.getInputMappedSymbols(vmeNode);
            int inLen = inputs.size();
            // A target without inputs is skipped, so no empty ValueMapping is written.
            if (inLen == 0)
            {
                continue;
            }
            // Put in a ValueMapping function
            valuesArg.doPaste(exprNode.getTree(), funcNode, 2, -1, null,
                    action);

            // valueMappingInd counts only the pastes, and the values argument was emptied above,
            // so the n-th child is the n-th ValueMapping pasted. For example, if A is skipped and
            // B is pasted, B's expression is child 0.
            ExprNode valueMappingExpr = (ExprNode) valuesArg
                    .getChildAt(valueMappingInd++);
            ExprNode outExprArg = (ExprNode) valueMappingExpr.getArgValue(0,
                    userFuncExpr);
            pasteConst(outExprArg, vmeNode, action);

            ExprNode inExprArg = (ExprNode) valueMappingExpr
                    .getArgValue(1, userFuncExpr);

            for (int inInd = 0; inInd < inLen; inInd++)
            {
                // Input constants are written in the order getInputMappedSymbols returns them.
                pasteConst(inExprArg, inputs.get(inInd), action);
            }
        }
        // Only an action built in this method is run here; a supplied _propertyChangeAction is not
        // run by commit.
        if (action != _propertyChangeAction)
        {
            action.doAction();
        }
        // The base commit runs last, after the expression tree has been rewritten.
        super.commit();
    }
}
