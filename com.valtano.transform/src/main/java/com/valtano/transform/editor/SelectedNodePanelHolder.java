/*
 * Builds and manages a tab folder of expression editors inside the editor's expression panel. The
 * constructor creates the folder and one tab per expression the selected node allows for the UI,
 * and keeps two index maps between expression numbers and tab positions. Each expression tab holds
 * a text and a tree stacked on each other, and setExprDisplayMode chooses which one shows.
 * refreshFromExprHolder then bolds the tab of each expression the holder actually has.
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

public class SelectedNodePanelHolder
{
  /**
   * Both fonts are built once, when the class loads, and shared by all instances, so the class
   * must first be loaded on a thread with a current Display.
   */
  static Font _baseFont = Display.getCurrent().getSystemFont();
  static Font _boldFont = GuiUtils.deriveFont(Display.getCurrent()
    .getSystemFont(), SWT.BOLD);

  EditorMainObjectImpl _emo;

  Text[] _texts;

  ITreeInternal[] _trees;

  /**
   * Indexed by expression number, giving its tab position, or -1 when the expression has no tab.
   */
  int[] _treeToTabIndexes;

  /**
   * Indexed by tab position, giving the expression number; entries past the last created tab stay
   * -1.
   */
  int[] _tabToTreeIndexes;

  Composite[] _exprTabHolder;

  StackLayout[] _stackLayout;

  CTabFolder _tabFolder;

  SelectedNodePanelHolder(final EditorMainObjectImpl emo,
    final String exprPanelKey, final String[] exprNames)
  {
    _emo = emo;
    // All widget creation is handed to the editor's displaySyncExec, and the expression tabs are
    // numbered before any later tabs.
    _emo.getEditor().displaySyncExec(new Runnable()
    {
      @Override
      public void run()
      {
        _tabFolder = new CTabFolder(_emo._panelExprHolder, SWT.FLAT);
        _tabFolder.addSelectionListener(_emo._tabSelectionListener);

        // Routes the folder's disposal to this holder's dispose.
        _tabFolder.addDisposeListener(new DisposeListener()
        {
          // Make sure we have our dispose run
          public void widgetDisposed(DisposeEvent e)
          {
            dispose();
          }
        });

        int tabInd = 0;
        // When expressions are unused or no names are given, the arrays and index maps stay null.
        if (_emo._usesExprs && exprNames != null) {
          tabInd = setupExprTabs(tabInd, exprNames);
        }

        setupOtherTabs(tabInd);
      }
    });
  }

  private int setupExprTabs(int tabInd, String[] exprNames)
  {
    _exprTabHolder = new Composite[exprNames.length];
    _stackLayout = new StackLayout[exprNames.length];
    _trees = new ITreeInternal[exprNames.length];
    _texts = new Text[exprNames.length];

    _treeToTabIndexes = new int[_trees.length];
    // -1 for a non-existing page
    for (int i = 0; i < _treeToTabIndexes.length; i++) {
      _treeToTabIndexes[i] = -1;
    }
    // Sizing this by the expression count is enough, because at most one tab is added per
    // expression, so tabInd never passes treeNum.
    _tabToTreeIndexes = new int[_trees.length];
    for (int i = 0; i < _tabToTreeIndexes.length; i++) {
      _tabToTreeIndexes[i] = -1;
    }

    for (int treeNum = 0; treeNum < exprNames.length; treeNum++) {

      // Everything relating to '_trees', '_texts', and '_exprTabHolder' uses
      // the expression number as its index; only the tab items are numbered
      // by their display position
      if (_emo._currentSelectedTopNode instanceof ExprHolderNode
        && ((ExprHolderNode)_emo._currentSelectedTopNode)
          .isExprAllowedForUi(treeNum)) {
        ExprHolderNode exprHolder = (ExprHolderNode)_emo._currentSelectedTopNode;

        _exprTabHolder[treeNum] = new Composite(_tabFolder, 0);
        _stackLayout[treeNum] = new StackLayout();
        _exprTabHolder[treeNum].setLayout(_stackLayout[treeNum]);

        _exprTabHolder[treeNum].setLayoutData(new GridData(GridData.FILL_BOTH));

        _texts[treeNum] = new Text(_exprTabHolder[treeNum], SWT.LEFT
          | SWT.WRAP | SWT.MULTI);
        _trees[treeNum] = new TreeImpl(_exprTabHolder[treeNum], _emo._editor,
          exprNames[treeNum] + " " + GuiMessages.SelectedNodePanelHolder_SpaceExpression, null, treeNum);
        _trees[treeNum].setExpandOnPaste(true);

        _trees[treeNum].addNodeSelectListener(_emo);
        CTabItem tabItem = new CTabItem(_tabFolder, SWT.NONE);

        tabItem.setText(exprNames[treeNum]);
        tabItem.setToolTipText(exprHolder.getExprDisplayDescriptions()[treeNum]);
        tabItem.setControl(_exprTabHolder[treeNum]);

        _treeToTabIndexes[treeNum] = tabInd;
        _tabToTreeIndexes[tabInd] = treeNum;
        tabInd++;

        _trees[treeNum].setTreePopupType(_emo._editor.getRuntime().getType(
          230));
        _trees[treeNum].setNumber(treeNum);
        _trees[treeNum].setType(6);
        _trees[treeNum].setMainNode(_emo._mainNode);
      }
    }
    // The next free tab position, passed on to setupOtherTabs.
    return tabInd;
  }

  /**
   * Do setup that comes after the expressions tabs
   * 
   * @return the next free tab index
   */
  protected int setupOtherTabs(int tabInd)
  {
    // Adds no tabs here, so the position comes back unchanged.
    return tabInd;
  }

  int getSelectionIndex()
  {
    return _tabFolder.getSelectionIndex();
  }

  void setSelection(int index)
  {
    _tabFolder.setSelection(index);
  }

  /**
   * Set the display mode of expressions
   * 
   * @param showTree
   *          true if displaying an expression tree, false if displaying an
   *          expression text
   */
  void setExprDisplayMode(final boolean showTree)
  {
    _emo._editor.displaySyncExec(new Runnable()
    {
      @Override
      public void run()
      {
        if (_exprTabHolder != null) {
          for (int treeNum = 0; treeNum < _exprTabHolder.length; treeNum++) {
            // Null slots are expressions without a tab. The cast below holds because every tree is
            // created as a TreeImpl.
            if (_trees[treeNum] != null) {
              if (showTree) {
                _stackLayout[treeNum].topControl = ((TreeImpl)_trees[treeNum])
                  .getControl();
              }
              else {
                _stackLayout[treeNum].topControl = _texts[treeNum];
              }
              _exprTabHolder[treeNum].layout();
            }
          }
        }

        // After the per-tab choice, the folder itself is brought to the top of the editor's panel
        // stack and the mode is stored on the editor object.
        _emo._stackLayout.topControl = _tabFolder;
        _emo._panelExprHolder.layout();

        _emo._showTree = showTree;
      }
    });
  }

  /**
   * Refresh the UI based on the node selected
   */
  void refreshFromExprHolder(ExprHolderNode exprHolder)
  {
    // Null when the expression tabs were never set up.
    if (_treeToTabIndexes == null) {
      return;
    }
    for (int treeNum = 0; treeNum < _treeToTabIndexes.length; treeNum++) {
      int tabIndex = _treeToTabIndexes[treeNum];
      // Can be -1 if the tab does not exist
      if (tabIndex != -1) {
        CTabItem tabItem = _tabFolder.getItem(tabIndex);
        // A tab is bold when the holder has an expression for that number and plain when it has
        // none.
        if (exprHolder.getExpr(treeNum) != null) {
          tabItem.setFont(_boldFont);
        }
        else {
          tabItem.setFont(_baseFont);
        }
      }
    }
  }

  void dispose()
  {
  }

}
