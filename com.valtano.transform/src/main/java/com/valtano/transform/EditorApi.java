package com.valtano.transform;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.talend.transform.runtime.api.RuntimeEngine;

import com.valtano.base.AppEditor;
import com.valtano.base.ResourceHelper;
import com.valtano.util.Util;
import com.valtano.transform.runtime.RuntimeEngineInternal;

/**
 * The designer as seen by importers, wizards and tools: its runtime and its editor (null when run
 * without a GUI). The one made with an editor is the current one (getEditorApi()).
 */
public class EditorApi
{
    protected static EditorApi      _current;

    protected RuntimeEngineInternal _runtime;
    protected AppEditor             _editor;

    public EditorApi(RuntimeEngine runtime, AppEditor editor)
    {
        _runtime = (RuntimeEngineInternal)runtime;
        _editor = editor;
        if (editor != null)
            _current = this;
    }

    public static EditorApi getEditorApi()
    {
        return _current;
    }

    public RuntimeEngineInternal getRuntime()
    {
        return _runtime;
    }

    public RuntimeEngineInternal getRuntimeInternal()
    {
        return _runtime;
    }

    /** Null when the workspace is closed. */
    public void setRuntime(RuntimeEngineInternal runtime)
    {
        _runtime = runtime;
    }

    public AppEditor getEditor()
    {
        return _editor;
    }

    public IProject getCurrentProject()
    {
        return _runtime == null ? null : _runtime.getCurrentProject();
    }

    /** Creates and opens a transform project (its nature makes the top folders). */
    public IProject createProject(String name)
    {
        IProject project = _runtime.getWorkspaceRoot().getProject(name);
        try {
            if (!project.exists())
                project.create(null);
            if (!project.isOpen())
                project.open(null);
            ResourceHelper.addProjectNature(project, "com.valtano.transform.runtime.nature");
        }
        catch (CoreException e) {
            Util.impossible("Creating project " + name, e);
        }
        return project;
    }
}
