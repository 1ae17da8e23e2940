/*
 * Creates a project's top folders when the nature is configured. It asks the running editor's
 * runtime for every node type, creates the folder of each type that names a repository type, and
 * then creates "Sample Data". Without an editor or a runtime, nothing is created. deconfigure
 * leaves the folders in place. The platform calls setProject before configure, so _project is
 * already set when configure runs.
 */
package com.valtano.transform;

import com.valtano.base.AppEditor;
import com.valtano.base.AppEditorHelper;
import com.valtano.base.AppRuntime;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.ResourceHelper;

import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * The nature com.valtano.transform.runtime.nature of a transform project. Adding it creates the
 * project's top folders: the repository folder of every main node type and "Sample Data".
 */
public class TransformProjectNature implements IProjectNature
{
    protected IProject _project;

    public void configure() throws CoreException
    {
        AppEditor editor = AppEditorHelper.getEditor();
        AppRuntime runtime = (editor == null) ? null : editor.getRuntime();
        if (runtime == null) {
            return;
        }
        Iterator<BaseTypeNode> it = runtime.getNodeTypeManager().getAllTypes();
        while (it.hasNext()) {
            String reposType = it.next().getRepositoryType();
            if (reposType != null) {
                ResourceHelper.createFolders(ResourceHelper.getProjectFolder(_project, reposType, runtime));
            }
        }
        ResourceHelper.createFolders(ResourceHelper.getProjectFolder(_project, "Sample Data", runtime));
    }

    public void deconfigure() throws CoreException
    {
    }

    public IProject getProject()
    {
        return _project;
    }

    public void setProject(IProject project)
    {
        _project = project;
    }
}
