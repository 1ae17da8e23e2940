package com.valtano.gui;

import com.valtano.base.AppRuntime;
import com.valtano.base.BaseExecutionStatus;
import com.valtano.base.BaseMainNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Ties the main nodes open in editors to the workspace: it refuses to open nodes of projects that
 * are closed or not of this program, makes the project of the active editor the current one, drops
 * a node closed with unsaved changes from the runtime (so it is read again from its file), keeps
 * the results of a node read again, and holds the workspace listeners of the open workspace.
 */
public class DependencyManager
{
    protected AppEditorImpl                 _editor;
    protected String                        _projectNature;
    protected final List<IResourceChangeListener> _listeners = new ArrayList<>();

    public DependencyManager(AppEditorImpl editor)
    {
        _editor = editor;
    }

    /** The nature that the projects of the nodes opened must have. */
    public void setProjectNature(String natureId)
    {
        _projectNature = natureId;
    }

    /** Adds a workspace listener (told after each change) until the workspace closes. */
    public void addResourceListener(IResourceChangeListener listener)
    {
        _listeners.add(listener);
        ResourcesPlugin.getWorkspace().addResourceChangeListener(listener,
                IResourceChangeEvent.POST_CHANGE);
    }

    /** Refuses nodes of closed projects and of projects without the nature. */
    public void editorOpened(BaseMainNode node) throws CoreException
    {
        IProject project = node.getResource() == null ? null : node.getResource().getProject();
        if (project != null && (!project.isOpen()
                || (_projectNature != null && !project.hasNature(_projectNature))))
            throw new CoreException(new Status(IStatus.ERROR, "com.valtano.transform",
                    "Project " + project.getName() + " is closed or not a "
                            + _editor.getCapabilities().getName() + " project"));
    }

    /** The editor of node became active: its project is the current project. */
    public void editorActivated(BaseMainNode node)
    {
        AppRuntime runtime = _editor.getRuntime();
        if (node != null && node.getResource() != null && runtime != null
                && runtime.getCurrentProject() != node.getResource().getProject())
            runtime.setCurrentProject(node.getResource().getProject());
    }

    /** The editor of node closed; unsaved changes are dropped with the cached node. */
    public void editorClosed(BaseMainNode node, boolean dirty)
    {
        if (dirty && _editor.getRuntime() != null)
            _editor.getRuntime().forgetMainNode(node);
    }

    /** node was read again as newNode: the results shown for it stay. */
    public void nodeReplaced(BaseMainNode oldNode, BaseMainNode newNode)
    {
        BaseExecutionStatus es = _editor.getExecStatus(oldNode);
        _editor.forgetExecStatus(oldNode);
        if (es != null)
            _editor.addExecStatus(newNode, es);
    }

    /** Drops node from the runtime's cache. */
    public void forgetMainNode(BaseMainNode node)
    {
        if (_editor.getRuntime() != null)
            _editor.getRuntime().forgetMainNode(node);
    }

    public void dispose()
    {
        for (IResourceChangeListener l : _listeners)
            ResourcesPlugin.getWorkspace().removeResourceChangeListener(l);
        _listeners.clear();
    }
}
