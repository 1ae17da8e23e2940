package com.valtano.base;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * One undoable edit of a node tree: an insertion, a removal, a property change or the creation of
 * a main node. Each run counts as one change of the main node's dirty state, each undo takes it
 * back.
 */
public abstract class TreeAction extends TreeActionCommon
{
    protected BaseNode     _newNode;
    protected BaseMainNode _mainNode;
    protected IBaseTree    _selectTree;
    /** Undone at least once: running it again is a redo. */
    protected boolean      _undone;

    protected TreeAction(String label, BaseNode node)
    {
        super(label, node.getRuntime() == null ? null : node.getRuntime().getEditor());
        _mainNode = node.getMainNode();
    }

    /** The node this action made (or inserted). */
    public BaseNode getNewNode()
    {
        return _newNode;
    }

    public IProject getProject()
    {
        IFile file = _newNode.getResource();
        return file == null ? null : file.getProject();
    }

    /** The project-relative path of the new node's file without extension, e.g. "Structures/a/b". */
    public IPath getPath()
    {
        IFile file = _newNode.getResource();
        return file == null ? null : file.getProjectRelativePath().removeFileExtension();
    }

    /** After the action runs, the new node is selected in tree. */
    public void setSelectAfter(IBaseTree tree)
    {
        _selectTree = tree;
    }

    protected void perform(boolean undo)
    {
        if (undo ? !_done : _done)
            return;
        ReposDelegate delegate = _mainNode == null ? null : _mainNode.getReposDelegate();
        if (delegate != null)
            delegate.beginAction();
        try {
            super.perform(undo);
        }
        finally {
            if (delegate != null)
                delegate.endAction(undo ? -1 : 1, _undone);
        }
        _undone |= undo;
        if (!undo && _selectTree != null && _newNode != null)
            _selectTree.selectNode(_newNode);
    }

    /** Inserts child under parent at index (-1: at the end). */
    public static TreeAction insertAction(BaseNodeImpl parent, BaseNodeImpl child, int index)
    {
        return new TreeAction("Insert " + child.getName(), parent) {
            {
                _newNode = child;
            }

            protected void doIt()
            {
                parent.addChild(index, child);
            }

            protected void undoIt()
            {
                parent.removeChild(child);
            }
        };
    }

    /** Removes node from its parent. */
    public static TreeAction removeAction(BaseNode node)
    {
        BaseNodeImpl n = (BaseNodeImpl)node;
        return new TreeAction("Delete " + node.getName(), node) {
            BaseNodeImpl _parent = n._parent;
            int          _index  = -1;

            protected void doIt()
            {
                _index = _parent.removeChild(n);
            }

            protected void undoIt()
            {
                _parent.addChild(_index, n);
            }
        };
    }

    /** Sets the bean property of node from oldValue to newValue. */
    public static TreeAction propertyAction(String label, BaseNode node, String property, Object oldValue,
                                            Object newValue)
    {
        return new TreeAction(label, node) {
            protected void doIt()
            {
                setProperty(node, property, newValue);
                node.treeCellModified();
            }

            protected void undoIt()
            {
                setProperty(node, property, oldValue);
                node.treeCellModified();
            }
        };
    }

    /** Calls the bean setter of property on node. */
    public static void setProperty(Object node, String property, Object value)
    {
        try {
            Method setter = new PropertyDescriptor(property, node.getClass()).getWriteMethod();
            setter.invoke(node, value);
        }
        catch (Exception e) {
            throw new IllegalArgumentException("Cannot set " + property + " of " + node, e);
        }
    }
}
