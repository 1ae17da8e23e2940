package com.valtano.base;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

import com.valtano.util.Util;

/**
 * The common main node: a node tree stored in one file of its type's repository folder.
 */
public class BaseMainNodeImpl extends BaseNodeImpl implements BaseMainNode
{
    /** The property page of node files (plugin.xml). */
    public static final String PROPERTY_PAGE_ID = "com.valtano.transform.filePropPage";

    protected IFile         _resource;
    protected ReposDelegate _reposDelegate = new ReposDelegate(this);
    protected int           _openCount;

    public void setResource(IFile file)
    {
        _resource = file;
    }

    public IFile getResource()
    {
        return _resource;
    }

    public BaseMainNode getMainNode()
    {
        return this;
    }

    public boolean isRoot()
    {
        return true;
    }

    /** The project-relative path of the file, e.g. "/Structures/a/Orders.xml". */
    public String getIdentifyingPath()
    {
        return _resource == null ? getName() : "/" + _resource.getProjectRelativePath();
    }

    public String getIdentifyingPathSansExt()
    {
        return _resource == null ? getName() : "/" + _resource.getProjectRelativePath().removeFileExtension();
    }

    /** The workspace path of the file, e.g. "/proj/Structures/a/Orders.xml". */
    public String getFullIdentifyingPath()
    {
        return _resource == null ? getName() : _resource.getFullPath().toString();
    }

    public String getFullIdentifyingPathSansExt()
    {
        return _resource == null ? getName() : _resource.getFullPath().removeFileExtension().toString();
    }

    public String pathDisplayString()
    {
        return getIdentifyingPathSansExt();
    }

    public BaseNode getMainNodeRoot()
    {
        return this;
    }

    public ReposDelegate getReposDelegate()
    {
        return _reposDelegate;
    }

    public boolean isDirty()
    {
        return _reposDelegate.isDirty();
    }

    public boolean isSaved()
    {
        return _reposDelegate.isSaved();
    }

    public boolean isAllowOpen()
    {
        return !_deleted && getBaseTypeNode().getEditorId(this) != null;
    }

    public void doOpen()
    {
        _openCount++;
    }

    public void doClose()
    {
        if (_openCount > 0)
            _openCount--;
    }

    public boolean isOpen()
    {
        return _openCount > 0;
    }

    public void doSave(int options)
    {
        doSave(options, null, null);
    }

    /** Set while the runtime has forgotten this node: its file may hold another node's content now. */
    boolean                 _forgotten;

    /** Writes the node to its file (not once the runtime has forgotten it); a failure is an internal error. */
    public void doSave(int options, Object target, IProgressMonitor monitor)
    {
        if (_forgotten)
            return;
        try {
            _reposDelegate.save(monitor);
        }
        catch (CoreException e) {
            Util.impossible("Saving " + getFullIdentifyingPath(), e);
        }
    }

    public void uiSave()
    {
        if (_forgotten)
            return;
        try {
            _reposDelegate.save(null);
        }
        catch (CoreException e) {
            getEditor().showWarning("Could not save " + getFullIdentifyingPath() + ": " + e.getMessage());
        }
    }

    public void uiOpen()
    {
        getEditor().setCurrentMainNode(this, 1);
    }

    /** A main node with no rules of its own: its views are refreshed. Node types with rules override. */
    public void uiValidate(int options)
    {
        fireRefresh();
    }

    public void uiProperties()
    {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        PreferencesUtil.createPropertyDialogOn(window == null ? null : window.getShell(), getResource(),
                                               PROPERTY_PAGE_ID, new String[] { PROPERTY_PAGE_ID }, null).open();
    }

    public boolean startIgnoreSetDirty()
    {
        return _reposDelegate.startIgnoreSetDirty();
    }

    public void endIgnoreSetDirty(boolean previous)
    {
        _reposDelegate.endIgnoreSetDirty(previous);
    }
}
