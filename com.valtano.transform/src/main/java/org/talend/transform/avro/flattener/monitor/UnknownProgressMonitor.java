package org.talend.transform.avro.flattener.monitor;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A monitor for a task of unknown length begun by the caller: only names, sub-tasks and
 * cancellation pass through; its children are itself.
 */
public class UnknownProgressMonitor extends ProgressMonitor
{
    protected UnknownProgressMonitor(IProgressMonitor monitor)
    {
        super(monitor);
    }

    public static ProgressMonitor convert(IProgressMonitor monitor)
    {
        return new UnknownProgressMonitor(monitor);
    }

    public void beginTask(String name, int totalWork)
    {
        if (name != null && !name.isEmpty())
            _monitor.setTaskName(name);
    }

    public ProgressMonitor newChild(int work)
    {
        return this;
    }

    public void worked(int work)
    {
    }

    public void done()
    {
    }
}
