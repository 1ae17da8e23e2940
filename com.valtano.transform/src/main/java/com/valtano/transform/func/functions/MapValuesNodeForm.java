/*
 * Edits a value-mapping expression by pairing values from a source structure element with values
 * of the target map element's structure. setObject builds _modelRoot from the enclosing target map
 * element's child elements as output values. It then hangs the constants already found in the
 * expression's ValueMapping arguments under the output values whose names match. loadInputValues
 * then fills the input table from the source element's children and flags, by name, those already
 * mapped. commit deletes every ValueMapping argument and rebuilds one for each output value that
 * has input children. setupPanel must run before setObject, since setObjectInternal stops early
 * while _outTree is null.
 */
package com.valtano.transform.func.functions;

import com.valtano.base.BaseNode;
import com.valtano.base.IDeltaListener;
import com.valtano.gui.AbstractForm;
import com.valtano.gui.Form;
import com.valtano.gui.GuiTree;
import com.valtano.gui.LabelAndContentProviderImpl;
import com.valtano.gui.TreeImpl;
import com.valtano.gui.eclipse.GridData;
import com.valtano.transform.expr.ExprMapElemRefNode;
import com.valtano.transform.expr.ExprNode;
import com.valtano.transform.func.FuncNode;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.ValueMapElemNode;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.struct.ElemNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Left pane lists input values that can be dragged, right pane is a tree of output values with the
 * inputs mapped to them as children; names are the only key used to match the two sides.
 */
public class MapValuesNodeForm extends AbstractForm implements Form
{
    private static final Logger _log = LoggerFactory.getLogger(MapValuesNodeForm.class);

    protected TableViewer                 _inTable;

    protected Label                              _inMapElemLabel;

    protected Label                              _outMapElemLabel;

    /**
     * Mirrors the rows added to _inTable, so loadInputValues can remove exactly those rows on
     * reload and markInValueUsed can search them by name.
     */
    protected List<ValueMapElemNode> _inValueMes = new ArrayList<ValueMapElemNode>();

    protected GuiTree                     _outTree;

    protected Button                             _showMappedOnlyIn;

    protected Button                             _showMappedOnlyOut;

    /**
     * Root of the output tree, rebuilt on each setObject: its children are output values and their
     * children are the input values mapped to them, which commit turns back into expressions.
     */
    protected BaseNode                   _modelRoot;

    protected ExprNode                    _mapValuesExprNode;

    protected ExprNode                    _sourceMapElemArg;

    protected ExprNode                    _valuesArg;

    /**
     * Set to null in setObjectInternal and passed unchanged to every getArgValue and getArgCount
     * call here.
     */
    protected ExprNode                    _userFuncExpr;

    /**
     * Stays null when the first argument holds no map element reference, and loadInputValues then
     * leaves the input table empty.
     */
    protected MapElemNode         _sourceMapElem;

    protected MapElemNode         _targetMapElem;

    protected ViewerFilter                       _outFilter;

    public MapValuesNodeForm()
    {
        // Id of the help topic for this form.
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
     * Splits the panel into two equal panes (weights 5 and 5), each a one-column grid, with an
     * instruction label below spanning the panel's twelve grid columns.
     */
    public void setupPanel()
    {
        GridData gd = new GridData();
        org.eclipse.swt.layout.GridData gdSwt = new org.eclipse.swt.layout.GridData();

        SashForm split = new SashForm(_currentlyPopulatingPanel, SWT.HORIZONTAL);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.horizontalSpan = 12;
        split.setLayoutData(gd);

        Composite inputPanel = new Composite(split, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        inputPanel.setLayout(layout);

        Composite outputPanel = new Composite(split, SWT.NONE);
        layout = new GridLayout(1, false);
        outputPanel.setLayout(layout);

        split.setWeights(new int[] { 5, 5 });

        Label inMapElemTitle = new Label(inputPanel, SWT.NONE);
        gdSwt = new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.BEGINNING, true, false);
        inMapElemTitle.setText(GuiMessages.MapValuesNodeForm_InputValues);
        inMapElemTitle.setLayoutData(gdSwt);

        _inMapElemLabel = new Label(inputPanel, SWT.NONE);
        gdSwt = new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.BEGINNING, true, false);
        _inMapElemLabel.setLayoutData(gdSwt);

        _inTable = new TableViewer(inputPanel, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);

        // One provider class serves both the labels and the content of the table.
        _inTable.setLabelProvider(new LabelAndContentProviderImpl());
        _inTable.setContentProvider(new LabelAndContentProviderImpl());

        gdSwt = new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.FILL, true, true);
        _inTable.getControl().setLayoutData(gdSwt);

        // Add the drag source
        DragSourceListener sl = new DragSourceListener() {
            // Stores the selection in the local transfer so a drop in the output tree can read it,
            // and vetoes the drag when the first selected value is already used, so each input
            // value can be dragged only while it is unmapped.
            public void dragStart(DragSourceEvent event)
            {
                IStructuredSelection sel = (IStructuredSelection) _inTable.getSelection();

                LocalSelectionTransfer.getTransfer().setSelection(sel);

                ValueMapElemNode valMe = (ValueMapElemNode) sel.getFirstElement();
                if (valMe.isUsed())
                {
                    event.doit = false;
                }
                else
                {
                    event.doit = true;
                }
                _log.debug("drag start: doit: " + event.doit + " dataType: " + event.dataType);
            }

            public void dragSetData(DragSourceEvent event)
            {
                // Hands over the stored selection only when the requested type is the local
                // selection transfer; other types get no data.
                ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
                if (LocalSelectionTransfer.getTransfer().isSupportedType(event.dataType))
                {
                    event.data = selection;
                }
                _log.debug("dragSetData: node: " + event.data + " data Type: "
                        + event.dataType);
            }

            public void dragFinished(DragSourceEvent event)
            {
            }
        };
        // Only the local selection transfer is offered, so values can be dropped only within the
        // same application.
        _inTable.addDragSupport(DND.DROP_COPY | DND.DROP_MOVE, new Transfer[] { LocalSelectionTransfer
                .getTransfer() }, sl);

        _showMappedOnlyIn = new Button(inputPanel, SWT.CHECK);
        // Both kinds of selection reload the table, because the show-mapped-only choice is applied
        // inside loadInputValues rather than by a viewer filter.
        _showMappedOnlyIn.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e)
            {
                loadInputValues();
            }

            public void widgetSelected(SelectionEvent e)
            {
                loadInputValues();
            }
        });
        _showMappedOnlyIn.setText(GuiMessages.MapValuesNodeForm_ShowOnlyMapped);
        _showMappedOnlyIn.setSelection(false);
        gdSwt = new org.eclipse.swt.layout.GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
        _showMappedOnlyIn.setLayoutData(gdSwt);

        // With the output checkbox off every node shows; with it on, an output value directly
        // under _modelRoot is hidden unless it has mapped inputs, while deeper nodes always show.
        _outFilter = new ViewerFilter() {

            public boolean isFilterProperty(Object element, String property)
            {

                // Returning true makes any property update re-run this filter.
                return (true);
            }

            public boolean select(Viewer viewer, Object parentElement, Object element)
            {
                if (!_showMappedOnlyOut.getSelection())
                {
                    return (true);
                }

                if (parentElement == _modelRoot)
                {
                    ValueMapElemNode valueElem = (ValueMapElemNode) element;
                    if (valueElem.getChildCount() > 0)
                    {
                        return (true);
                    }
                    return (false);
                }
                return (true);
            }
        };

        Label outMapElemTitle = new Label(outputPanel, SWT.NONE);
        gdSwt = new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.BEGINNING, true, false);
        outMapElemTitle.setText(GuiMessages.MapValuesNodeForm_OutputValues);

        outMapElemTitle.setLayoutData(gdSwt);

        _outMapElemLabel = new Label(outputPanel, SWT.WRAP);
        gdSwt = new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.BEGINNING, false, false);
        _outMapElemLabel.setLayoutData(gdSwt);

        // The root is hidden so the output values appear as top-level rows, and auto-expand level
        // 2 opens each of them to show its mapped inputs.
        _outTree = new TreeImpl(outputPanel, _editor, "valuesTree",
                null, SWT.NONE, SWT.BORDER);
        _outTree.setRootVisible(false);
        _outTree.setLocationOnlyOn(true);
        _outTree.getTreeViewer().setAutoExpandLevel(2);
        _outTree.getTreeViewer().setFilters(new ViewerFilter[] { _outFilter });

        gdSwt = new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.FILL, true, true);
        _outTree.getControl().setLayoutData(gdSwt);

        _showMappedOnlyOut = new Button(outputPanel, SWT.CHECK);
        // Toggling refreshes the tree so that _outFilter is applied again.
        _showMappedOnlyOut.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e)
            {
                setOutputFilter();
            }

            public void widgetSelected(SelectionEvent e)
            {
                setOutputFilter();
            }
        });
        _showMappedOnlyOut.setText(GuiMessages.MapValuesNodeForm_ShowOnlyMapped);
        _showMappedOnlyOut.setSelection(false);
        gdSwt = new org.eclipse.swt.layout.GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
        _showMappedOnlyOut.setLayoutData(gdSwt);

        Label instLabel = new Label(_currentlyPopulatingPanel, SWT.WRAP);
        instLabel.setText(GuiMessages.MapValuesNodeForm_DragValuesToOutput);
        gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        gd.horizontalSpan = 12;
        instLabel.setLayoutData(gd);
    }

    /**
     * A structure element yields a fresh value pointing at it; any other node is cast to
     * ValueMapElemNode, and the copy takes its element, its used flag and a link back to it as
     * input-side partner. Name and description are copied in both cases, the name being the
     * matching key.
     */
    protected ValueMapElemNode createValueNode(BaseNode elemNode)
    {
        ValueMapElemNode valueNode = (ValueMapElemNode) _editor.getRuntime().getType(
                282).createBaseNode();

        if (elemNode instanceof ElemNode)
        {
            valueNode.setElemNode((ElemNode) elemNode);
        }
        else
        {
            ValueMapElemNode inValueNode = (ValueMapElemNode) elemNode;
            valueNode.setElemNode(inValueNode.getElemNode());
            valueNode.setInputSidePartner(inValueNode);
            valueNode.setUsed(inValueNode.isUsed());
        }
        valueNode.setName(elemNode.getName());
        valueNode.setDescription(elemNode.getDescription());
        return (valueNode);
    }

    /**
     * The name comes from the constant's value, so a constant written by pasteConst in commit
     * yields a node with the same name when the expression is loaded again.
     */
    protected ValueMapElemNode createValueNode(ConstNode constNode)
    {
        ValueMapElemNode valueNode = (ValueMapElemNode) _editor.getRuntime().getType(
                282).createBaseNode();
        valueNode.setName(constNode.getValue());
        valueNode.setDescription(constNode.getDescription());
        return (valueNode);
    }

    /**
     * Attached to each input row: a change rebuilds the whole input table so used flags are
     * recomputed, a refresh repaints only that row, and additions and removals are ignored.
     */
    protected class DeltaListener implements IDeltaListener
    {
        public void add(BaseNode node, int index)
        {
        }

        public void change(BaseNode node)
        {
            loadInputValues();
        }

        public void refresh(BaseNode node)
        {
            _inTable.refresh(node);
        }

        public void remove(BaseNode parentNode, BaseNode node)
        {
        }
    }

    protected IDeltaListener _deltaListener = new DeltaListener();

    public void loadInputValues()
    {
        // Reset such that they can all be replaced.
        _inTable.remove(_inValueMes.toArray());
        _inValueMes.clear();

        // Maps each mapped input name to its node under an output value; if one name sits under
        // two outputs, the later one found wins.
        Map<String, ValueMapElemNode> modelInHash = new HashMap<String, ValueMapElemNode>();
        if (_sourceMapElem != null)
        {
            ElemNode elemNode = _sourceMapElem.getElemNode();
            if (elemNode != null)
            {
                // Example: output A holds x and y, output B holds z, so the map has x, y and z;
                // with source children x, y, z and w, only w stays unused and draggable, and with
                // show-mapped-only checked w is not listed.
                int childCount = _modelRoot.getChildCount();
                for (int i = 0; i < childCount; i++)
                {
                    ValueMapElemNode outValueNode = (ValueMapElemNode) _modelRoot
                            .getChildAt(i);
                    int inValuesCount = outValueNode.getChildCount();
                    for (int inValueInd = 0; inValueInd < inValuesCount; inValueInd++)
                    {
                        ValueMapElemNode inValueNode = (ValueMapElemNode) outValueNode
                                .getChildAt(inValueInd);
                        modelInHash.put(inValueNode.getName(), inValueNode);
                    }
                }

                int len = elemNode.getReadOnlyChildCount();
                for (int i = 0; i < len; i++)
                {
                    ElemNode childElem = (ElemNode) elemNode.getReadOnlyChildAt(i);
                    ValueMapElemNode valueNode = createValueNode(childElem);

                    ValueMapElemNode inFromOutValueNode = modelInHash.get(valueNode
                            .getName());
                    if (_showMappedOnlyIn.getSelection())
                    {
                        if (inFromOutValueNode == null)
                        {
                            continue;
                        }
                    }
                    if (inFromOutValueNode != null)
                    {
                        // Links the output-side node to the freshly built row, which replaces any
                        // row from an earlier load.
                        inFromOutValueNode.setInputSidePartner(valueNode);
                        valueNode.setUsed(true);
                    }
                    // Marks the value as coming from the input side, as is also done for the
                    // constants read in setObjectInternal.
                    valueNode.setInput(true);
                    valueNode.addListener(_deltaListener);
                    _inTable.add(valueNode);

                    _inValueMes.add(valueNode);
                }
            }
        }
    }

    /**
     * Refreshing from the root makes the viewer apply _outFilter again with the checkbox's current
     * state.
     */
    protected void setOutputFilter()
    {
        _outTree.refresh(_modelRoot);
    }

    /**
     * Flags only the first row with a matching name and repaints it; loadInputValues later
     * rebuilds every row and sets the used flags again from _modelRoot.
     */
    protected void markInValueUsed(ValueMapElemNode valueNode)
    {
        for (ValueMapElemNode inValueNode : _inValueMes)
        {
            if (inValueNode.getName().equals(valueNode.getName()))
            {
                inValueNode.setUsed(true);
                inValueNode.treeCellModified();
                break;
            }
        }
    }

    @Override
    public boolean setObject(final BaseNode node)
    {
        // The work runs under a wait cursor; the result of setObjectInternal is dropped and false
        // is returned.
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
        super.setObject(node);

        // Returns while the panel widgets have not been built yet.
        if (_outTree == null)
        {
            return (false);
        }

        // A fresh root discards any mapping shown for an earlier object.
        _modelRoot = _editor.getRuntime().getType(1)
                .createBaseNode();

        _outTree.setRootNode(_modelRoot);

        _mapValuesExprNode = (ExprNode) getPropertyChangeNode();

        _userFuncExpr = null;

        // Argument 0 holds the reference to the source map element and argument 1 the list of
        // ValueMapping expressions.
        _sourceMapElemArg = (ExprNode) _mapValuesExprNode.getArgValue(0, _userFuncExpr);
        _valuesArg = (ExprNode) _mapValuesExprNode.getArgValue(1, _userFuncExpr);

        String inElemText = GuiMessages.MapValuesNodeForm_notSpecified;
        _sourceMapElem = null;
        // Only a first child that is an ExprMapElemRefNode selects a source; otherwise the label
        // reads as not specified and the input table stays empty.
        if (_sourceMapElemArg.getReadOnlyChildCount() > 0)
        {
            BaseNode child = _sourceMapElemArg.getReadOnlyChildAt(0);
            if (child instanceof ExprMapElemRefNode)
            {
                ExprMapElemRefNode sourceMapElemRef = (ExprMapElemRefNode) child;
                inElemText = sourceMapElemRef.toString();
                _sourceMapElem = sourceMapElemRef.getMapElem();
            }
        }

        // This is the starting point for the origins of the output nodes.
        _targetMapElem = ((MapElemNode) _mapValuesExprNode.getEnclosingNode());

        _inMapElemLabel.setText(inElemText);
        _outMapElemLabel.setText(_mapValuesExprNode.getEnclosingNode().toString());

        // Read the top level structure from the output structure
        ElemNode elemNode = _targetMapElem.getElemNode();
        if (elemNode != null)
        {
            int len = elemNode.getReadOnlyChildCount();
            for (int i = 0; i < len; i++)
            {
                ElemNode childElem = (ElemNode) elemNode.getReadOnlyChildAt(i);

                ValueMapElemNode valueNode = createValueNode(childElem);
                // Passing -1 here and below is how every insert in this form is made, which keeps
                // output values in structure order.
                valueNode.nodeInsert(_modelRoot, _outTree, -1);
            }
        }

        // Put in any values already are in the ValueMapping exprs
        int childCount = _valuesArg.getArgCount(_userFuncExpr);
        for (int i = 0; i < childCount; i++)
        {
            // Arg 0 holds the output value, arg 1 the input values
            ExprNode childNode = (ExprNode) _valuesArg.getArgValue(i, _userFuncExpr);
            // A ValueMapping is used only when its output argument is a constant naming a current
            // output value; others are skipped and so are lost at the next commit.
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
                        int len = _modelRoot.getChildCount();
                        for (int outValueInd = 0; outValueInd < len; outValueInd++)
                        {
                            ValueMapElemNode valueNode = (ValueMapElemNode) _modelRoot
                                    .getChildAt(outValueInd);
                            // Example: a ValueMapping of constant A with inputs constants x and y,
                            // and an output value named A, gives A the children x and y, marks
                            // them used and expands A.
                            if (constFunc.getValue().equals(valueNode.getName()))
                            {
                                ExprNode inExprArg = (ExprNode) childNode.getArgValue(1,
                                        _userFuncExpr);

                                int inValuesCount = inExprArg.getArgCount(_userFuncExpr);

                                for (int inValueInd = 0; inValueInd < inValuesCount; inValueInd++)
                                {
                                    ExprNode inValueArgNode = (ExprNode) inExprArg
                                            .getArgValue(inValueInd, _userFuncExpr);
                                    FuncNode inFunc = inValueArgNode.getFunc();
                                    // Input arguments that are not constants are skipped.
                                    if ((inFunc != null) && (inFunc instanceof ConstNode))
                                    {
                                        ConstNode inConstFunc = (ConstNode) inFunc;
                                        ValueMapElemNode inValueNode = createValueNode(inConstFunc);

                                        inValueNode.setInput(true);
                                        inValueNode.setUsed(true);
                                        markInValueUsed(inValueNode);

                                        inValueNode.nodeInsert(valueNode, _outTree, -1);
                                        valueNode.treeCellModified();

                                        _outTree.expandNode(valueNode);
                                    }

                                }
                                // Stops at the first output value with that name.
                                break;
                            }
                        }
                    }
                }
            }
        }

        // The input table is built last so it can see which names already hang under output
        // values.
        loadInputValues();

        return (false);
    }

    protected void pasteConst(ExprNode exprArg, ValueMapElemNode elemNode)
    {
        // Each call inserts a General/Constant function into exprArg with a paste call of the same
        // form as the one commit uses for ValueMapping.
        FuncNode constPasteNode = ((RuntimeEngineInternal) _editor.getRuntime())
                .findFunc("General/Constant");

        // Put in a const function
        exprArg.doPaste(exprArg.getTree(), constPasteNode, 2, -1, null,
                _propertyChangeAction);

        // Now fill in the values correctly
        ExprNode constExpr = (ExprNode) exprArg.getChildAt(exprArg.getChildCount() - 1);
        ConstNode constNode = (ConstNode) constExpr.getFunc();
        constNode.setValue(elemNode.getName());
        constNode.setDescription(elemNode.getDescription());
        // Refreshes the expression's displayed text after the constant changed.
        constExpr.treeStringModified();
    }

    @Override
    public void commit()
    {
        if (_log.isDebugEnabled())
        {
            _log.debug("commit");
        }

        ExprNode exprNode = (ExprNode) getPropertyChangeNode();
        ExprNode userFuncExpr = null;
        ExprNode valuesArg = (ExprNode) exprNode.getArgValue(1, userFuncExpr);

        // Remove all ValueMapping exprs
        while (valuesArg.getArgCount(userFuncExpr) > 0)
        {
            ExprNode childNode = (ExprNode) valuesArg.getArgValue(0, userFuncExpr);
            childNode.doDelete(_propertyChangeAction);
        }

        FuncNode funcNode = ((RuntimeEngineInternal) _editor.getRuntime())
                .findFunc("General/ValueMapping");

        // Put in the ones that are now there
        // Go through the model tree
        int valueMappingInd = 0;
        int len = _modelRoot.getChildCount();
        for (int i = 0; i < len; i++)
        {
            ValueMapElemNode vmeNode = (ValueMapElemNode) _modelRoot.getChildAt(i);

            // If the output value has any input values, create a ValueMapping
            // expr.
            int inLen = vmeNode.getChildCount();
            // Output values with no mapped inputs produce no ValueMapping.
            if (inLen == 0)
            {
                continue;
            }
            // Put in a ValueMapping function
            valuesArg.doPaste(exprNode.getTree(), funcNode, 2, -1, null,
                    _propertyChangeAction);

            // valueMappingInd counts only pasted mappings, not model children: with outputs A (no
            // inputs), B (x) and C (y, z), B's mapping is child 0 and C's is child 1.
            ExprNode valueMappingExpr = (ExprNode) valuesArg
                    .getChildAt(valueMappingInd++);
            ExprNode outExprArg = (ExprNode) valueMappingExpr.getArgValue(0,
                    userFuncExpr);
            // Argument 0 gets one constant naming the output value, and argument 1 below gets one
            // constant for each mapped input, in tree order.
            pasteConst(outExprArg, vmeNode);

            ExprNode inExprArg = (ExprNode) valueMappingExpr
                    .getArgValue(1, userFuncExpr);

            for (int inInd = 0; inInd < inLen; inInd++)
            {
                ValueMapElemNode vmeInputNode = (ValueMapElemNode) vmeNode.getChildAt(inInd);
                pasteConst(inExprArg, vmeInputNode);
            }
        }
        // Called only after the ValueMapping list has been rebuilt.
        super.commit();
    }
}
