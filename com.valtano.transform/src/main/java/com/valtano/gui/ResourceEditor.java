package com.valtano.gui;

import java.util.ArrayList;
import java.util.List;

import com.valtano.base.BaseNode;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * A form field holding a workspace resource (a file, or a folder with
 * {@link #setFilterDirOnly(boolean)}), chosen in a tree of the workspace. Subclasses holding main
 * nodes turn the chosen file into the value with {@link #resourceToValue(IResource)}.
 */
public class ResourceEditor extends SelectionEditor
{
    protected Object           _value;
    protected boolean          _filterDirOnly;
    protected List<ViewerFilter> _filters = new ArrayList<>();

    public ResourceEditor(Composite parent, String title)
    {
        this(parent, title, null);
    }

    public ResourceEditor(Composite parent, String title, Form form)
    {
        super(parent, title, form);
    }

    /** Only folders (and projects) are shown and may be chosen. */
    public void setFilterDirOnly(boolean dirOnly)
    {
        _filterDirOnly = dirOnly;
    }

    /** Narrows what the chooser shows. */
    public void addFilter(ViewerFilter filter)
    {
        _filters.add(filter);
    }

    /** The value for a chosen resource (the resource itself here). */
    protected Object resourceToValue(IResource resource)
    {
        return resource;
    }

    /** The resource of a value: itself, or the file of a node. */
    protected IResource valueToResource(Object value)
    {
        if (value instanceof BaseNode)
            return ((BaseNode)value).getResource();
        return (IResource)value;
    }

    @Override
    protected void putUpEditor(Event event)
    {
        ElementTreeSelectionDialog d = new ElementTreeSelectionDialog(_panel.getShell(),
                new WorkbenchLabelProvider(), new WorkbenchContentProvider());
        d.setTitle(_title);
        d.setInput(ResourcesPlugin.getWorkspace().getRoot());
        d.setAllowMultiple(false);
        d.setHelpAvailable(false);
        if (_filterDirOnly)
            d.addFilter(new ViewerFilter() {
                public boolean select(org.eclipse.jface.viewers.Viewer v, Object p, Object e)
                {
                    return e instanceof IContainer;
                }
            });
        for (ViewerFilter f : _filters)
            d.addFilter(f);
        d.setValidator(sel -> sel.length == 1 && (_filterDirOnly ? sel[0] instanceof IContainer
                : sel[0] instanceof IFile) ? Status.OK_STATUS : new Status(IStatus.ERROR,
                "com.valtano.gui", ""));
        IResource current = _value == null ? null : valueToResource(_value);
        if (current != null)
            d.setInitialSelection(current);
        if (d.open() != Window.OK || d.getFirstResult() == null)
            return;
        setValue(resourceToValue((IResource)d.getFirstResult()));
    }

    @Override
    public void setValueSubclass(Object value)
    {
        _value = value;
        if (_textField.isDisposed())
            return;
        IResource r = value == null ? null : valueToResource(value);
        _textField.setText(r == null ? "" : r.getFullPath().toString());
    }

    @Override
    public Object getValue()
    {
        return _value;
    }
}
