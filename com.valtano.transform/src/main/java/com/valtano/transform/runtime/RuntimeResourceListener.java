package com.valtano.transform.runtime;

import com.valtano.base.AppEditor;
import com.valtano.base.AppEditorHelper;
import com.valtano.base.AppRuntime;
import com.valtano.base.BaseMainNode;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;

/**
 * Keeps the runtime's cache of main nodes in step with the workspace: the node of a deleted (or
 * moved away) file is forgotten. Files changed outside the program are reloaded by their editor.
 */
public class RuntimeResourceListener implements IResourceChangeListener
{
    public void resourceChanged(IResourceChangeEvent event)
    {
        AppEditor editor = AppEditorHelper.getEditor();
        AppRuntime runtime = (editor != null) ? editor.getRuntime() : null;
        if (runtime == null || runtime.isClosed() || event.getDelta() == null)
            return;
        try
        {
            event.getDelta().accept(delta -> {
                IResource r = delta.getResource();
                if (!(r instanceof IFile) || !runtime.isCached((IFile)r))
                    return true;
                if (delta.getKind() == IResourceDelta.REMOVED)
                {
                    BaseMainNode node = runtime.findMainNode((IFile)r);
                    if (node != null)
                        runtime.forgetMainNode(node);
                }
                return true;
            });
        }
        catch (CoreException ex)
        {
            runtime.showError("Cannot follow the workspace changes", ex);
        }
    }
}
