package com.valtano.gui;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.ide.IDE;

/**
 * The workbench advisor of the application running on its own: the editor runs standalone, the
 * workspace resources get their workbench adapters (labels and icons in the navigator), the
 * workspace root is the page input, and the workspace is saved at shutdown.
 */
public abstract class AppWorkbenchAdvisorImpl extends WorkbenchAdvisor
{
    protected GuiAppEditor _editor;

    public AppWorkbenchAdvisorImpl(GuiAppEditor editor)
    {
        _editor = editor;
        if (editor instanceof AppEditorImpl)
            ((AppEditorImpl)editor)._standalone = true;
    }

    @Override
    public void initialize(IWorkbenchConfigurer configurer)
    {
        super.initialize(configurer);
        IDE.registerAdapters();
    }

    @Override
    public IAdaptable getDefaultPageInput()
    {
        return ResourcesPlugin.getWorkspace().getRoot();
    }

    @Override
    public void postShutdown()
    {
        try {
            ResourcesPlugin.getWorkspace().save(true, null);
        }
        catch (CoreException e) {
            _editor.showError("Could not save the workspace", e);
        }
        super.postShutdown();
    }
}
