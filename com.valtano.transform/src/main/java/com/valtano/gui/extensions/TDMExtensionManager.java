package com.valtano.gui.extensions;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

import com.valtano.base.AppEditor;
import com.valtano.base.AppEditorHelper;

/**
 * What the host application adds to the designer. Standalone, the host is the designer itself:
 * the current project is the runtime's, and there is no recycle bin (deleted files are gone).
 */
public class TDMExtensionManager
{
    protected static final TDMExtensionManager _instance = new TDMExtensionManager();

    public static TDMExtensionManager getInstance()
    {
        return _instance;
    }

    /** True for a resource deleted into the host's recycle bin; a deleted resource does not exist. */
    public boolean isInRecycleBin(IResource resource)
    {
        return resource != null && !resource.exists();
    }

    /** The project new things go into: the current project of the running designer. */
    public IProject getCurrentProject()
    {
        AppEditor editor = AppEditorHelper.getEditor();
        return editor == null || editor.getRuntime() == null ? null : editor.getRuntime().getCurrentProject();
    }
}
