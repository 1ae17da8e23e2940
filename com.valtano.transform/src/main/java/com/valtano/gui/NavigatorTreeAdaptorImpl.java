package com.valtano.gui;

import com.valtano.base.BaseNode;
import com.valtano.base.IBaseTree;

import java.util.LinkedList;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * A navigator viewer seen as a node tree: nodes (and files) are selected and expanded in it, their
 * path found through the viewer's content provider. Its root is the workspace, not a node.
 */
public class NavigatorTreeAdaptorImpl implements IBaseTree
{
    protected CommonViewer         _viewer;
    protected GuiAppEditor         _editor;
    protected String               _name;
    protected int                  _type;
    protected ITreeContentProvider _contentProvider;

    public NavigatorTreeAdaptorImpl(CommonViewer viewer, GuiAppEditor editor, String name, int type)
    {
        _viewer = viewer;
        _editor = editor;
        _name = name;
        _type = type;
    }

    /** The provider giving the parents of the elements (the viewer's own). */
    public void setContentProvider(ITreeContentProvider provider)
    {
        _contentProvider = provider;
    }

    public int getType()
    {
        return _type;
    }

    /** The workspace is the root: there is no root node. */
    public BaseNode getRootNode()
    {
        return null;
    }

    /** Shows node's subtree: its path is expanded. */
    public void setRootNode(BaseNode node)
    {
        expandNode(node);
    }

    /** The path from the top of the viewer down to element. */
    protected TreePath pathOf(Object element)
    {
        LinkedList<Object> segs = new LinkedList<>();
        Object input = _viewer.getInput();
        for (Object e = element; e != null && !e.equals(input);
                e = _contentProvider == null ? null : _contentProvider.getParent(e))
            segs.addFirst(e);
        return new TreePath(segs.toArray());
    }

    public void selectNode(BaseNode node)
    {
        selectNode(node, 0);
    }

    public void selectNode(BaseNode node, int options)
    {
        if (_viewer.getControl().isDisposed())
            return;
        _viewer.setSelection(node == null ? StructuredSelection.EMPTY
                : new TreeSelection(pathOf(node)), true);
    }

    public void userSelectNode(BaseNode node)
    {
        selectNode(node, 2);
    }

    public void expandNode(BaseNode node)
    {
        if (node != null)
            _viewer.expandToLevel(pathOf(node), 1);
    }

    public void expandNodeAndChildren(BaseNode node)
    {
        if (node != null)
            _viewer.expandToLevel(pathOf(node), AbstractTreeViewer.ALL_LEVELS);
    }

    public void expandAll()
    {
        _viewer.expandAll();
    }

    @Override
    public String toString()
    {
        return _name;
    }
}
