package com.valtano.gui;

import java.util.List;

import com.valtano.base.BaseNode;
import com.valtano.base.ITreeInternal;
import com.valtano.base.NodeScrollListener;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.swt.widgets.Tree;

/**
 * A node tree on the screen (a JFace tree viewer over nodes); {@link TreeImpl} is the one kind.
 */
public interface GuiTree extends ITreeInternal
{
    TreeViewer getTreeViewer();

    Scrollable getControl();

    Tree getSwtTree();

    /** True while the tree's control exists (not disposed). */
    boolean isControlOkToUse();

    void setName(String name);

    void setContentProvider(LabelAndContentProviderImpl provider);

    /** Only visible elements are shown (the content provider decides which). */
    void setShowOnlyVisible(boolean showOnlyVisible);

    /** The tree only shows and selects nodes; it offers no editing (popup, drag and drop). */
    void setLocationOnlyOn(boolean locationOnly);

    /** Shows the nodes again from the root. */
    void refreshViewer();

    /** Shows <code>node</code> (and its subtree) again. */
    void refresh(BaseNode node);

    BaseNode getSelectedNode();

    /** Scrolls <code>node</code> into view, expanding its parents; with select also selects it. */
    void reveal(BaseNode node, boolean select);

    /** The nodes of the items currently shown (expanded down to them), top to bottom. */
    List<BaseNode> getVisibleItems();

    BaseNode getTreePasteNode();

    /** DND operations the tree accepts. */
    int getDndOperations();

    Transfer[] getXferTypes();

    /** The first node of a selection (of this or another tree), null when none. */
    BaseNode getBaseNodeFromSelection(IStructuredSelection selection);

    void addVisibleChangeListener(VisibleChangeListener listener);

    void removeVisibleChangeListener(VisibleChangeListener listener);

    void addScrollListener(NodeScrollListener listener);

    void removeScrollListener(NodeScrollListener listener);
}
