package com.valtano.gui;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.BaseNode;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * A form field holding a node, chosen in a {@link NodeSelectDialog} over the tree under
 * {@link #selectRootNode()}. The text shows the node's name, or its path when
 * <code>_showPath</code> is set.
 */
public class BaseNodeEditor extends SelectionEditor
{
    protected BaseNode _rootNode;
    protected BaseNode _baseNode;
    protected boolean  _showPath = true;

    public BaseNodeEditor(Composite parent, String title)
    {
        this(parent, title, null);
    }

    public BaseNodeEditor(Composite parent, String title, Form form)
    {
        super(parent, title, form);
    }

    /** The node whose tree the user chooses from. */
    protected BaseNode selectRootNode()
    {
        return _rootNode;
    }

    /** True when the user may choose no node (OK with an empty selection). */
    protected boolean allowClear()
    {
        return true;
    }

    @Override
    protected void putUpEditor(Event event)
    {
        BaseNode root = selectRootNode();
        if (root == null || root.getReadOnlyChildCount() == 0) {
            AppEditorHelper.getEditor().showWarning(
                    Messages.BaseNodeEditor_NoEntries);
            return;
        }
        NodeSelectDialog d = new NodeSelectDialog(root, _title, 0);
        if (_baseNode != null)
            d.setInitialSelection(_baseNode);
        if (!allowClear())
            d.setValidator(sel -> sel.length == 1 ? Status.OK_STATUS : new Status(IStatus.ERROR,
                    "com.valtano.gui", ""));
        if (d.open() != Window.OK)
            return;
        setValue(d.getFirstResult());
    }

    @Override
    public void setValueSubclass(Object value)
    {
        _baseNode = (BaseNode)value;
        if (_textField.isDisposed())
            return;
        _textField.setText(_baseNode == null ? "" : _showPath ? _baseNode.pathDisplayString()
                : _baseNode.getName());
    }

    @Override
    public Object getValue()
    {
        return _baseNode;
    }
}
