/*
 * Builds an editor page with a horizontal sash that holds an input panel, a narrow middle panel
 * and an output panel. Each side is a stack that shows either its tree or, when the subclass
 * reports the side empty, a wrapped placeholder label. createComponents creates both trees through
 * setupSide, so it must run before the tree accessors, refreshSubclass or setSideEmpty are used.
 * Selecting a node in one top tree clears the selection in the other. The placeholder label
 * accepts drops and a paste menu aimed at the main node, and a successful drop brings the tree to
 * the front. An inner expression-panel holder adds a test-case tab, and refreshNonExpr keeps its
 * root in step with the selected map element.
 */
package com.valtano.transform.editor;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseNodeImpl;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.IBaseTree;
import com.valtano.base.ITreeInternal;
import com.valtano.base.PasteException;
import com.valtano.gui.GuiTree;
import com.valtano.gui.GuiUtils;
import com.valtano.gui.TreeImpl;
import com.valtano.transform.expr.ExprHolderNode;
import com.valtano.transform.map.MapElemNode;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Superclass for editors that show an input tree and an output tree side by
 * side.
 */
abstract public class EditorTwoTree extends EditorMainObjectImpl
{
    private static final Logger _log = LoggerFactory.getLogger(EditorTwoTree.class);

    protected SashForm          _splitInputOutput;

    protected GuiTree           _treeInput;
    protected GuiTree           _treeOutput;

    protected Composite         _stackInput;
    protected Composite         _stackOutput;

    protected Composite         _panelInput;
    protected Composite         _panelOutput;
    protected Composite         _panelMiddle;

    protected GridLayout        _inputLayout;
    protected GridLayout        _outputLayout;

    /* Contain either the tree or the label when empty */
    protected StackLayout       _stackLayoutInput;
    protected StackLayout       _stackLayoutOutput;

    protected Label             _initialLabelInput;
    protected Label             _initialLabelOutput;

    /**
     * When left null, no placeholder label is created for that side, and the side always shows its
     * tree with no label listeners or drop target.
     */
    protected String            _initialTextInput;
    protected String            _initialTextOutput;

    /**
     * Optional action that is placed first in the label's context menu, ahead of the paste item,
     * every time that menu opens.
     */
    protected IAction           _initialPopupExtraItemInput;
    protected IAction           _initialPopupExtraItemOutput;

    /**
     * When null, the placeholder label gets no context menu at all.
     */
    protected BaseTypeNode      _initialPopupTypeInput;
    protected BaseTypeNode      _initialPopupTypeOutput;

    // Current map element tree
    protected GuiTree           _currentTree;

    // Prepended to the names of the trees
    protected String            _treeNamePrefix;

    final protected static float MAP_PANEL_SPLIT_RATIO = 0.5f;

    /**
     * Passed as true for the input side and negated for the output side, in setupSide, isEmpty and
     * setSideEmpty alike.
     */
    final protected static boolean SIDE_INPUT          = true;

    public EditorTwoTree()
    {
        // Enables the expression panels
        _supportsExprs = true;
    }

    /**
     * Clears the opposite selection only for a non-null node in one of the two top trees, so at
     * most one side holds a selection. Selections in other trees, such as the test-case tree,
     * leave both sides as they are.
     */
    public void selectionChanged(IBaseTree tree, BaseNode node,
      boolean makeVisible)
    {
        super.selectionChanged(tree, node, makeVisible);

        /* The other side must be de-selected */
        if (node != null && isTopTree(tree))
        {
            if (tree == _treeOutput)
                _treeInput.selectNode(null, 16);
            else if (tree == _treeInput)
                _treeOutput.selectNode(null, 16);
        }
    }

    /**
     * Gives true only for a node held by the input tree; a node in the output or test-case tree
     * gives false. The node must be non-null.
     */
    protected boolean isInitialNodeSelected(BaseNode node)
    {
        if (node.getTree() == _treeInput)
            return true;
        return false;
    }

    protected boolean isTopTree(IBaseTree tree)
    {
        if (tree == _treeInput || tree == _treeOutput)
            return true;
        return false;
    }

    /**
     * The superclass lookup wins. Otherwise the match is by type alone, checking input before
     * output, so if both trees share a type the input tree is returned; treeNumber plays no part
     * at this level.
     */
    protected IBaseTree getTree(int treeType, int treeNumber)
    {
        IBaseTree tree = super.getTree(treeType, treeNumber);
        if (tree != null)
            return tree;

        if (_treeInput.getType() == treeType)
            return _treeInput;
        else if (_treeOutput.getType() == treeType)
            return _treeOutput;

        return null;
    }

    /**
     * Everything else in this class depends on the trees and stacks created here.
     */
    protected void createComponents(Composite parent)
    {
        super.createComponents(parent);

        // Create the sash form
        _splitInputOutput = new SashForm(parent, SWT.HORIZONTAL);

        _panelInput = new Composite(_splitInputOutput, SWT.NONE);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        _panelInput.setLayoutData(gd);
        // Two columns for the Input label
        _inputLayout = new GridLayout(2, false);
        _panelInput.setLayout(_inputLayout);

        _panelMiddle = new Composite(_splitInputOutput, SWT.NONE);
        GridLayout gl = new GridLayout(1, false);
        gl.marginWidth = 0;
        gl.horizontalSpacing = 0;
        _panelMiddle.setLayout(gl);

        _panelOutput = new Composite(_splitInputOutput, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        _panelOutput.setLayoutData(gd);
        // Two columns for the Output label
        _outputLayout = new GridLayout(2, false);
        _panelOutput.setLayout(_outputLayout);

        // The weights total 16, so each side gets 7/16 (about 44%) of the width and the middle
        // panel gets 2/16 (12.5%).
        _splitInputOutput.setWeights(new int[] { 7, 2, 7 });

        // Runs after both panels have their two-column grids and before the stacks are added, so
        // whatever a subclass adds here is laid out above the trees.
        createTopOfPanelComponents();

        _stackInput = new Composite(_panelInput, SWT.BORDER);
        gd = new GridData(GridData.FILL_BOTH);
        // Spanning both columns lets the stack take the full width under any top-of-panel row.
        gd.horizontalSpan = 2;
        _stackInput.setLayoutData(gd);
        _stackInput.setLayout(_stackLayoutInput = new StackLayout());

        _stackOutput = new Composite(_panelOutput, SWT.BORDER);
        gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 2;
        _stackOutput.setLayoutData(gd);
        _stackOutput.setLayout(_stackLayoutOutput = new StackLayout());

        // Create these in the right order so they get higher z-order
        if (_initialTextInput != null)
        {
            _initialLabelInput = new Label(_stackInput, SWT.WRAP);
            _initialLabelInput.setText(_initialTextInput);
        }

        if (_initialTextOutput != null)
        {
            _initialLabelOutput = new Label(_stackOutput, SWT.WRAP);
            _initialLabelOutput.setText(_initialTextOutput);
        }

        // The labels may be null here when no initial text was set, and setupSide then skips all
        // label wiring.
        _treeInput = setupSide(SIDE_INPUT, GuiMessages.EditorTwoTree_Input,
          _initialLabelInput, _initialPopupTypeInput,
          _initialPopupExtraItemInput, _stackInput);

        _treeOutput = setupSide(!SIDE_INPUT, GuiMessages.EditorTwoTree_Output,
          _initialLabelOutput, _initialPopupTypeOutput,
          _initialPopupExtraItemOutput, _stackOutput);

        _panelInput.layout();
    }

    protected void createTopOfPanelComponents()
    {
        // Do nothing by default
    }

    /**
     * Reached from the label listeners. It makes the side's tree and the main node the current
     * selection before the part actions are rebuilt, so actions such as paste apply to the main
     * node even though no tree node is selected.
     */
    protected void handleLabelFocus(GuiTree tree)
    {
        _currentSelectedTree = tree;
        _currentSelectedNode = _mainNode;
        // Set up the actions for the main node
        _editor.getPartActions().setupActions(this);
    }

    /**
     * Creates the side's tree inside the stack composite, named with the prefix plus the side
     * name, with the main node as its paste target and the editor as its selection listener. The
     * tree starts on top. When a label is given, the label replaces the tree if isEmpty reports
     * the side empty. Focus, key and mouse events on the label then route to handleLabelFocus,
     * drops are handed to the main node, and a context menu is added when popupType is set.
     */
    protected GuiTree setupSide(boolean sideInput, String name, Label label,
      BaseTypeNode popupType, IAction popupExtraItem, final Composite parent)
    {
        final GuiTree tree = new TreeImpl(parent, _editor, _treeNamePrefix
          + name, null, 0);
        tree.getTreeViewer().setAutoExpandLevel(2);
        tree.setTreePasteNode(getMainNode());
        tree.setMainNode(_mainNode);

        // Make sure we get notified of changes
        tree.addNodeSelectListener(this);

        ((StackLayout)parent.getLayout()).topControl = tree.getControl();

        // Without a label the side can only ever show its tree, so none of the listeners below are
        // installed.
        if (label == null)
            return tree;
        label.setBackground(tree.getSwtTree().getBackground());

        // Emptiness is checked only here at creation; later changes reach the stack through
        // setSideEmpty.
        if (isEmpty(sideInput))
            ((StackLayout)parent.getLayout()).topControl = label;

        // The focus listener is attached to the stack composite, not to the label, while the key
        // and mouse listeners below are attached to the label.
        parent.addFocusListener(new FocusListener()
        {
            public void focusGained(FocusEvent e)
            {
                handleLabelFocus(tree);
            }

            public void focusLost(FocusEvent e)
            {
            }
        });
        label.addKeyListener(new KeyListener()
        {
            public void keyReleased(KeyEvent e)
            {
            }

            public void keyPressed(KeyEvent e)
            {
                handleLabelFocus(tree);
            }
        });

        // This is here to force focus to a tree so that the transfer
        // operations work as they should
        label.addMouseListener(new MouseListener()
        {

            public void mouseUp(MouseEvent e)
            {
            }

            public void mouseDown(MouseEvent e)
            {
                handleLabelFocus(tree);
            }

            public void mouseDoubleClick(MouseEvent e)
            {
            }
        });

        // Uses the tree's own operations and transfer types, so the label accepts the same drags
        // the tree would.
        DropTarget target = new DropTarget(label, tree.getDndOperations());
        target.setTransfer(tree.getXferTypes());
        target.addDropListener(new DropTargetAdapter()
        {
            // Reads the dragged selection from LocalSelectionTransfer rather than from the event.
            // The drop is refused when no node can be resolved or when allowsPaste rejects it with
            // a PasteException; otherwise it is always offered as a copy.
            public void dragOver(DropTargetEvent event)
            {
                IStructuredSelection sel = (IStructuredSelection)LocalSelectionTransfer
                  .getTransfer().getSelection();

                BaseNode sourceNode = tree.getBaseNodeFromSelection(sel);
                if (sourceNode == null)
                {
                    event.detail = DND.DROP_NONE;
                    return;
                }
                try
                {
                    // This action is used only for the allowsPaste check; the feedback below is
                    // set to copy whatever it is.
                    int action = sourceNode.getPreferredTransferAction(tree,
                      2, getMainNode());
                    getMainNode().allowsPaste(tree,
                      (BaseNodeImpl)sourceNode, action);
                }
                catch (PasteException e)
                {
                    event.detail = DND.DROP_NONE;
                    return;
                }

                event.detail = DND.DROP_COPY;
            }

            // A drop with no data is refused. Otherwise the selection again comes from
            // LocalSelectionTransfer, and the node is handed to the main node with index -1 and
            // the final flag false.
            public void drop(DropTargetEvent event)
            {
                if (event.data == null)
                {
                    event.detail = DND.DROP_NONE;
                    return;
                }

                IStructuredSelection sel = (IStructuredSelection)LocalSelectionTransfer
                  .getTransfer().getSelection();

                int action = GuiUtils.operationToTransferAction(event.detail);
                BaseNode sourceNode = tree.getBaseNodeFromSelection(sel);
                if (sourceNode == null)
                    return;

                try
                {
                    getMainNode().uiDrop(tree, sourceNode,
                      action, -1, false);
                }
                catch (PasteException exp)
                {
                    // A user-facing error is shown, and control then falls through, so the tree
                    // still replaces the label. Any other PasteException propagates, and the label
                    // stays on top.
                    if (exp.isShowUser())
                        getEditor().showError(exp);
                    else
                        throw exp;
                }

                // Now you can see the tree
                ((StackLayout)parent.getLayout()).topControl = tree
                  .getControl();
                // The new topControl takes effect only after the parent is laid out again.
                parent.layout();
            }
        });

        // Context menu on the label with the paste item
        if (popupType != null)
        {
            // Because all items are removed before each showing, the listener rebuilds the menu
            // every time with the extra item first and paste second; without that, the items would
            // pile up across openings.
            final MenuManager popup = new MenuManager();
            label.setMenu(popup.createContextMenu(label));
            popup.setRemoveAllWhenShown(true);
            popup.addMenuListener(new IMenuListener()
            {
                public void menuAboutToShow(IMenuManager manager)
                {
                    // If there is an extra item, add first
                    if (popupExtraItem != null)
                        popup.add(popupExtraItem);

                    popup.add(_editor
                      .getContributionItem("org.eclipse.ui.edit.paste"));
                }
            });
        }

        return tree;
    }

    /**
     * Subclasses report here whether a side has content. With this default, neither side ever
     * counts as empty, so both always show their trees.
     */
    protected boolean isEmpty(boolean sideInput)
    {
        // Nothing by default
        return false;
    }

    /**
     * The label goes on top only when the side is empty and a label exists; in every other case
     * the tree goes on top. The stack is laid out again so the switch shows.
     */
    protected void setSideEmpty(boolean sideInput, boolean empty)
    {
        if (sideInput)
        {
            if (empty && _initialLabelInput != null)
                _stackLayoutInput.topControl = _initialLabelInput;
            else
                _stackLayoutInput.topControl = _treeInput.getControl();
            _stackInput.layout();
        }
        else
        {
            if (empty && _initialLabelOutput != null)
                _stackLayoutOutput.topControl = _initialLabelOutput;
            else
                _stackLayoutOutput.topControl = _treeOutput.getControl();
            _stackOutput.layout();
        }
    }

    protected void init()
    {
        super.init();
        refresh();
    }

    /**
     * The sash takes focus only when there is no expression split; otherwise focus is left to the
     * superclass.
     */
    public void setFocus()
    {
        super.setFocus();

        // Only if we're not using expr panel set it to this
        if (_splitElemExpr == null)
            _splitInputOutput.setFocus();
    }

    protected abstract int getCapabilityCategory();

    public IBaseTree getInputTree()
    {
        return _treeInput;
    }

    public IBaseTree getOutputTree()
    {
        return _treeOutput;
    }

    /**
     * The tree passed in must be a GuiTree, or the cast throws ClassCastException.
     */
    public void setCurrentMapElemTree(IBaseTree tree)
    {
        _currentTree = (GuiTree)tree;
    }

    public IBaseTree getCurrentTree()
    {
        return _currentTree;
    }

    /**
     * Expression-panel holder that adds a test-case tab after the superclass tabs. The tab's font
     * turns bold whenever the test-case tree has any entries.
     */
    protected class TestSuiteExpressionPanelHolder
      extends
        SelectedNodeExpressionPanelHolder
    {
        protected ITreeInternal _testCaseTree;

        protected int              _tabInd;

        TestSuiteExpressionPanelHolder(EditorMainObjectImpl emo,
          String exprPanelKey, String[] exprNames)
        {
            super(emo, exprPanelKey, exprNames);
        }

        /**
         * The superclass returns the next free tab index. The test-case tab takes that index and
         * the next one is returned: for example, if the superclass returns 3, the test-case tab is
         * 3 and 4 is returned.
         */
        protected int setupOtherTabs(int tabInd)
        {
            int ind = super.setupOtherTabs(tabInd);

            _testCaseTree = new TreeImpl(_tabFolder, _emo._editor,
              GuiMessages.EditorTwoTree_TestCases, null, 0);
            _testCaseTree
              .setTreePopupType(_emo._editor
                .getRuntime()
                .getType(263));
            // With the root hidden, the tab lists the root's children directly.
            _testCaseTree.setRootVisible(false);
            _testCaseTree.setType(9);
            _testCaseTree.setMainNode(_emo._mainNode);

            // Make sure we get notified of changes
            _testCaseTree.addNodeSelectListener(EditorTwoTree.this);

            CTabItem tabItem = new CTabItem(_tabFolder, SWT.NONE);
            tabItem.setText(GuiMessages.EditorTwoTree_TestCases);
            tabItem.setControl(((TreeImpl)_testCaseTree).getControl());

            _tabInd = ind;
            return ind + 1;
        }

        void selectTab()
        {
            setSelection(_tabInd);
        }

        public void refreshFromExprHolder(ExprHolderNode exprHolder)
        {
            super.refreshFromExprHolder(exprHolder);

            // _tabInd was set in setupOtherTabs, which must have run before this refresh.
            CTabItem tabItem = _tabFolder.getItem(_tabInd);

            // The tab is plain when there is no root or the root has no children, and bold when
            // there is at least one test case.
            if (_testCaseTree.getRootNode() == null
              || _testCaseTree.getRootNode().getChildCount() <= 0)
            {
                tabItem.setFont(_baseFont);
            }
            else
            {
                tabItem.setFont(_boldFont);
            }
        }
    }

    /**
     * Does nothing without a main node. Otherwise it re-checks both sides for emptiness before the
     * superclass refresh runs.
     */
    protected void refreshSubclass()
    {
        if (_mainNode == null)
            return;
        setSideEmpty(SIDE_INPUT, isEmpty(SIDE_INPUT));
        setSideEmpty(!SIDE_INPUT, isEmpty(!SIDE_INPUT));
        super.refreshSubclass();
    }

    public void refreshNonExpr(int scope)
    {
        super.refreshNonExpr(scope);
        // Acts only when bit 2 of scope is set and the current panel is the test-suite holder; the
        // selected top node must then be a MapElemNode, or the cast fails.
        if ((scope & 2) != 0)
        {
            if (_currentSelectedExpressionPanel instanceof TestSuiteExpressionPanelHolder)
            {
                TestSuiteExpressionPanelHolder ph = (TestSuiteExpressionPanelHolder)_currentSelectedExpressionPanel;
                MapElemNode elem = (MapElemNode)_currentSelectedTopNode;

                ph._testCaseTree.setEnclosingNode(elem);

                // The roots are compared by identity, so setRootNode runs only when the element's
                // test-case root object actually changes.
                if (ph._testCaseTree.getRootNode() != elem.getTestCaseRoot())
                {
                    ph._testCaseTree.setRootNode(elem.getTestCaseRoot());
                }
            }
        }
    }

    /**
     * Returns null whenever the current expression panel is not the test-suite holder.
     */
    public IBaseTree getTestCaseTree()
    {
        if (_currentSelectedExpressionPanel instanceof TestSuiteExpressionPanelHolder)
        {
            TestSuiteExpressionPanelHolder ph = (TestSuiteExpressionPanelHolder)_currentSelectedExpressionPanel;
            return ph._testCaseTree;
        }
        return null;
    }

    public void selectTestCaseTab()
    {
        if (_currentSelectedExpressionPanel instanceof TestSuiteExpressionPanelHolder)
        {
            TestSuiteExpressionPanelHolder ph = (TestSuiteExpressionPanelHolder)_currentSelectedExpressionPanel;
            ph.selectTab();
        }
    }

    /**
     * The tree references are dropped only after the superclass close has run.
     */
    public void close()
    {
        super.close();
        _currentTree = null;
        _treeOutput = null;
        _treeInput = null;
    }
}
