package com.valtano.base;

import org.eclipse.core.runtime.jobs.Job;

/**
 * A background job of an editor; it belongs to the editor's job family, so all of them can be
 * cancelled or waited for at once (Job.getJobManager().cancel(editor)).
 */
public abstract class EditorJob extends Job
{
    /** Private, so that code in a subclass body still sees its own enclosing class's _editor. */
    private final AppEditor _family;

    public EditorJob(String name, AppEditor editor)
    {
        super(name);
        _family = editor;
    }

    public boolean belongsTo(Object family)
    {
        return family == _family;
    }
}
