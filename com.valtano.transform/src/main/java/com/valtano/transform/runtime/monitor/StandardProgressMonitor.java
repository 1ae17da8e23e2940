/*
 * Adapts an Eclipse IProgressMonitor to the ProgressMonitor interface: convert wraps the given
 * monitor, and each of the four interface methods passes its call straight to the wrapped monitor.
 */
package com.valtano.transform.runtime.monitor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.talend.transform.common.monitor.ProgressMonitor;

/**
 * A ProgressMonitor reporting to an Eclipse progress monitor.
 */
public class StandardProgressMonitor implements ProgressMonitor
{
    protected final IProgressMonitor _monitor;

    protected StandardProgressMonitor(IProgressMonitor monitor)
    {
        // A null monitor is replaced by a NullProgressMonitor, so the forwarding methods can call
        // _monitor without a null check.
        _monitor = (monitor != null) ? monitor : new NullProgressMonitor();
    }

    public static ProgressMonitor convert(IProgressMonitor monitor)
    {
        return new StandardProgressMonitor(monitor);
    }

    public void beginTask(String name, int totalWork)
    {
        _monitor.beginTask(name, totalWork);
    }

    public void worked(int work)
    {
        _monitor.worked(work);
    }

    public void done()
    {
        _monitor.done();
    }

    public boolean isCanceled()
    {
        return _monitor.isCanceled();
    }
}
