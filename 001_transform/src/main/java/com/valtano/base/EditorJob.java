package com.valtano.base;

import org.eclipse.core.runtime.jobs.Job;

/**
 * A background job of an editor; it belongs to the editor's job family, so all of them can be
 * cancelled or waited for at once (Job.getJobManager().cancel(editor)).
 */
public abstract class EditorJob extends Job
{
    protected AppEditor _editor;

    public EditorJob(String name, AppEditor editor)
    {
        super(name);
        _editor = editor;
    }

    public boolean belongsTo(Object family)
    {
        return family == _editor;
    }
}
