package com.valtano.transform.editor;

import com.valtano.base.ITreeInternal;
import com.valtano.transform.expr.ExprHolderNode;

/**
 * The tab folder below a main-object editor that shows the expressions of the selected node: one
 * tab per expression slot the node allows (as a tree or as text), maybe a Documentation tab.
 * Tab indexes and expression (slot) indexes differ; the holder maps one to the other.
 */
public interface ExpressionPanelHolder
{
    boolean hasTrees();

    int getNbrOfTrees();

    /** The expression tree of the given slot */
    ITreeInternal getTree(int index);

    String getExprText(int index);

    void setExprText(int index, String expr);

    /** The tab that shows the given slot */
    int getTabIndex(int treeIndex);

    /** The slot shown by the given tab */
    int getExprIndex(int tabIndex);

    int getSelectionIndex();

    void setSelection(int index);

    int getPrevSelectionIndex();

    void setPrevSelectionIndex(int index);

    /** true shows the expressions as trees, false as text */
    void setExprDisplayMode(boolean showTree);

    void refreshFromExprHolder(ExprHolderNode exprHolder);

    boolean hasDocTab();

    int getDocTabIndex();

    Object getDocControlHolder();

    void dispose();
}
