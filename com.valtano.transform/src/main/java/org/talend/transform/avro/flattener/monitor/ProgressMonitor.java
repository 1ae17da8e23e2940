package org.talend.transform.avro.flattener.monitor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/** Progress of a flattener task over an Eclipse progress monitor. */
public abstract class ProgressMonitor
{
    protected final IProgressMonitor _monitor;

    protected ProgressMonitor(IProgressMonitor monitor)
    {
        _monitor = monitor != null ? monitor : new NullProgressMonitor();
    }

    public abstract void beginTask(String name, int totalWork);

    /** A monitor for a part of this task worth work units. */
    public abstract ProgressMonitor newChild(int work);

    public abstract void worked(int work);

    public abstract void done();

    public boolean isCanceled()
    {
        return _monitor.isCanceled();
    }

    public void subTask(String name)
    {
        _monitor.subTask(name);
    }

    public void setTaskName(String name)
    {
        _monitor.setTaskName(name);
    }

    /** The Eclipse monitor for IProgressMonitor.class, else null. */
    public Object adapt(Class<?> type)
    {
        return type.isInstance(_monitor) ? _monitor : null;
    }
}
