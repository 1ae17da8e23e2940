/*
 * Builds and drives a tab folder of expression editors for the editor's currently selected top
 * node, with an optional document tab after them. All widgets are created through the editor's
 * displaySyncExec. Each expression that the selected ExprHolderNode allows in the UI gets one tab,
 * which holds a stack of a plain text box and a tree. Expressions that are not allowed get no tab,
 * so two tables translate between expression numbers and tab positions. setExprDisplayMode
 * switches every stack between text and tree, and refreshFromExprHolder shows in bold the tabs
 * whose expression has a value. Disposing the tab folder also disposes the document control
 * holder.
 */
package com.valtano.transform.editor;

import com.valtano.base.ITreeInternal;
import com.valtano.gui.GuiUtils;
import com.valtano.gui.TreeImpl;
import com.valtano.transform.expr.ExprHolderNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class SelectedNodeExpressionPanelHolder implements ExpressionPanelHolder
{
    protected static final String                 DOC_TAB_NAME = GuiMessages.EditorMainObject_Document;

    /**
     * Display.getCurrent() returns null off the UI thread, so these shared static fonts can only
     * be obtained if this class is first loaded on the display thread.
     */
    protected static Font                         _baseFont    = Display.getCurrent()
                                                                       .getSystemFont();
    protected static Font                         _boldFont    = GuiUtils.deriveFont(Display.getCurrent()
                                                                               .getSystemFont(), SWT.BOLD);

    protected EditorMainObjectImpl                _emo;

    /**
     * _texts, _trees, _exprTabHolder and _stackLayout are indexed by expression number; slots for
     * expressions without a tab stay null.
     */
    protected Text[]                              _texts;

    protected ITreeInternal[]                     _trees;

    /**
     * Maps an expression number to its tab position, or -1 when that expression has no tab.
     */
    protected int[]                               _treeToTabIndexes;

    /**
     * Maps a tab position back to an expression number; it is sized by the expression count, which
     * is enough because expression tabs never outnumber expressions.
     */
    protected int[]                               _tabToTreeIndexes;

    protected Composite[]                         _exprTabHolder;

    protected StackLayout[]                       _stackLayout;

    protected CTabFolder                          _tabFolder;

    /**
     * Only stored and returned here for callers; nothing in this class reads it.
     */
    protected int                                 _prevSelectionIndex = -1;

    // The control holder for the doc viewer
    protected EditorTestDocViewerImpl.ControlHolder _docControlHolder;

    // The tab number for the doc, -1 when there is no doc tab
    protected int                                 _docTabInd = -1;

    /**
     * Widget creation runs inside displaySyncExec, and it reads _emo fields (_panelExprHolder,
     * _usesExprs, _currentSelectedTopNode), so those must be set before construction.
     */
    SelectedNodeExpressionPanelHolder(EditorMainObjectImpl emo,
        final String exprPanelKey, final String[] exprNames)
    {
        _emo = emo;
        _emo.getEditor().displaySyncExec(new Runnable() {
            @Override
            public void run()
            {
                _tabFolder = new CTabFolder(_emo._panelExprHolder, SWT.FLAT);
                _tabFolder.addSelectionListener(_emo._tabSelectionListener);
                // Ties the document control holder's lifetime to the tab folder, so closing the
                // folder releases it.
                _tabFolder.addDisposeListener(new DisposeListener() {
                    @Override
                    public void widgetDisposed(DisposeEvent e)
                    {
                        dispose();
                    }

                });
                // Counts the tabs created so far; if expressions are unused or exprNames is null,
                // the document tab lands at position 0.
                int tabInd = 0;
                if (_emo._usesExprs)
                {
                    if (exprNames != null)
                    {
                        tabInd = setupExprTabs(tabInd, exprNames);
                    }
                }
                setupOtherTabs(tabInd);
            }
        });
    }

    /**
     * True whenever setupExprTabs ran, even if no expression was allowed and every tree slot is
     * null.
     */
    @Override
    public boolean hasTrees()
    {
        if (_trees != null)
            return true;
        return false;
    }

    @Override
    public int getNbrOfTrees()
    {
        return _trees != null ? _trees.length : 0;
    }

    /**
     * Returns null for an expression that got no tab.
     */
    @Override
    public ITreeInternal getTree(int index)
    {
        return _trees[index];
    }

    @Override
    public String getExprText(int index)
    {
        return _texts[index].getText();
    }

    @Override
    public void setExprText(int index, String expr)
    {
        _texts[index].setText(expr);
    }

    @Override
    public int getTabIndex(int treeIndex)
    {
        return _treeToTabIndexes[treeIndex];
    }

    @Override
    public int getExprIndex(int tabIndex)
    {
        return _tabToTreeIndexes[tabIndex];
    }

    /**
     * Returns the next free tab position. For example, with three names where only 0 and 2 are
     * allowed, tree 0 goes to tab 0 and tree 2 to tab 1, treeToTab becomes {0,-1,1}, tabToTree
     * becomes {0,2,-1}, and 2 is returned for the document tab.
     */
    private int setupExprTabs(int tabInd, final String[] exprNames)
    {
        _exprTabHolder = new Composite[exprNames.length];
        _stackLayout = new StackLayout[exprNames.length];
        _trees = new ITreeInternal[exprNames.length];
        _texts = new Text[exprNames.length];

        // Set up the translation tables
        _treeToTabIndexes = new int[_trees.length];
        // -1 marks an expression that has no tab, which refreshFromExprHolder skips.
        for (int i = 0; i < _treeToTabIndexes.length; i++)
        {
            _treeToTabIndexes[i] = -1;
        }

        _tabToTreeIndexes = new int[_trees.length];
        for (int i = 0; i < _tabToTreeIndexes.length; i++)
        {
            _tabToTreeIndexes[i] = -1;
        }

        for (int treeNum = 0; treeNum < exprNames.length; treeNum++)
        {

            // If the selected node is not an ExprHolderNode, no tabs are made, but the arrays are
            // still allocated, so hasTrees still reports true.
            if ((_emo._currentSelectedTopNode instanceof ExprHolderNode)
                && ((ExprHolderNode)_emo._currentSelectedTopNode).isExprAllowedForUi(treeNum))
            {

                ExprHolderNode exprHolder = (ExprHolderNode)_emo._currentSelectedTopNode;

                // Composite to hold the text and the Tree.
                _exprTabHolder[treeNum] = new Composite(_tabFolder, SWT.NONE);
                _stackLayout[treeNum] = new StackLayout();
                _exprTabHolder[treeNum].setLayout(_stackLayout[treeNum]);
                _exprTabHolder[treeNum].setLayoutData(new GridData(GridData.FILL_BOTH));

                // The text box and the tree share one composite; the StackLayout shows only one of
                // them, and setExprDisplayMode chooses which.
                _texts[treeNum] = new Text(_exprTabHolder[treeNum], SWT.LEFT | SWT.WRAP
                    | SWT.MULTI);
                // typed text makes the editor dirty (see EditorMainObjectImpl.isDirty)
                _texts[treeNum].addListener(SWT.Modify, e -> _emo.fireDirtyChanged());

                _trees[treeNum] = new TreeImpl(_exprTabHolder[treeNum], _emo._editor,
                    exprNames[treeNum] + " " + GuiMessages.SelectedNodePanelHolder_SpaceExpression,
                    null, treeNum);
                _trees[treeNum].setExpandOnPaste(true);
                _trees[treeNum].addNodeSelectListener(_emo);

                CTabItem tabItem = new CTabItem(_tabFolder, SWT.NONE);
                tabItem.setText(exprNames[treeNum]);
                // The tooltip reads the holder's description array by expression number, not by
                // tab position.
                tabItem.setToolTipText(exprHolder.getExprDisplayDescriptions()[treeNum]);
                tabItem.setControl(_exprTabHolder[treeNum]);

                // Both directions are recorded before tabInd moves on, so the two tables stay
                // inverse for every created tab.
                _treeToTabIndexes[treeNum] = tabInd;
                _tabToTreeIndexes[tabInd] = treeNum;
                tabInd++;

                _trees[treeNum].setTreePopupType(_emo._editor.getRuntime().getType(230));
                _trees[treeNum].setNumber(treeNum);
                _trees[treeNum].setType(6);
                _trees[treeNum].setMainNode(_emo._mainNode);
            }
        }
        return tabInd;
    }

    @Override
    public int getSelectionIndex()
    {
        return _tabFolder.getSelectionIndex();
    }

    @Override
    public void setSelection(int index)
    {
        _tabFolder.setSelection(index);
    }

    @Override
    public int getPrevSelectionIndex()
    {
        return _prevSelectionIndex;
    }

    @Override
    public void setPrevSelectionIndex(int index)
    {
        _prevSelectionIndex = index;
    }

    /**
     * Only expressions with a tree are switched. After that, the tab folder becomes the top
     * control of the editor's outer stack, and the chosen mode is recorded on the editor.
     */
    @Override
    public void setExprDisplayMode(final boolean showTree)
    {
        _emo._editor.displaySyncExec(new Runnable() {
            @Override
            public void run()
            {
                if (_exprTabHolder != null)
                {
                    for (int treeNum = 0; treeNum < _exprTabHolder.length; treeNum++)
                    {
                        if (_trees[treeNum] != null)
                        {
                            if (showTree)
                            {
                                _stackLayout[treeNum].topControl = ((TreeImpl)_trees[treeNum])
                                    .getControl();
                            }
                            else
                            {
                                _stackLayout[treeNum].topControl = _texts[treeNum];
                            }
                            // A StackLayout applies a new topControl only when the composite is
                            // laid out again.
                            _exprTabHolder[treeNum].layout();
                        }
                    }
                }

                _emo._stackLayout.topControl = _tabFolder;
                _emo._panelExprHolder.layout();
                _emo._showTree = showTree;
            }
        });
    }

    @Override
    public void refreshFromExprHolder(ExprHolderNode exprHolder)
    {
        // Null when no expression tabs were set up, so there are no tab fonts to update.
        if (_treeToTabIndexes == null)
            return;
        for (int treeNum = 0; treeNum < _treeToTabIndexes.length; treeNum++)
        {
            // The tab position comes from the table because disallowed expressions leave gaps
            // between expression numbers and tab positions.
            int tabIndex = _treeToTabIndexes[treeNum];
            if (tabIndex != -1)
            {
                CTabItem tabItem = _tabFolder.getItem(tabIndex);
                if (exprHolder.getExpr(treeNum) != null)
                {
                    tabItem.setFont(_boldFont);
                }
                else
                {
                    tabItem.setFont(_baseFont);
                }
            }
        }
    }

    /**
     * Appends the document tab at tabInd when the editor uses the test document panel, and returns
     * the next free position. Any earlier control holder is disposed before a new one is made, so
     * only one is live at a time.
     */
    protected int setupOtherTabs(int tabInd)
    {
        if (_emo._usesTestDocPanel)
        {
            CTabItem tabItem = new CTabItem(_tabFolder, SWT.NONE);
            tabItem.setText(DOC_TAB_NAME);

            if (_docControlHolder != null)
                _docControlHolder.dispose();

            _docControlHolder = (EditorTestDocViewerImpl.ControlHolder)_emo._docViewer.createControlHolder(_tabFolder);

            tabItem.setControl(_emo._docViewer.getDocControl(_docControlHolder));

            // Stays -1 when no document tab was added, which is what hasDocTab tests.
            _docTabInd = tabInd;
            tabInd++;
        }

        return tabInd;
    }

    @Override
    public boolean hasDocTab()
    {
        if (_docTabInd >= 0)
            return true;
        return false;
    }

    @Override
    public int getDocTabIndex()
    {
        return _docTabInd;
    }

    @Override
    public Object getDocControlHolder()
    {
        return _docControlHolder;
    }

    /**
     * Only the document control holder is released here; the SWT widgets in the folder are
     * disposed along with their parent.
     */
    @Override
    public void dispose()
    {
        if (_docControlHolder != null)
        {
            _docControlHolder.dispose();
        }
    }

}
