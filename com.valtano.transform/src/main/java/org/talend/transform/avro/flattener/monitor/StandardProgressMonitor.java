/*
 * Wraps any Eclipse monitor in a SubMonitor so work is counted. newChild hands a child a share of
 * this monitor's units, and the child's own total is scaled into that share.
 */
package org.talend.transform.avro.flattener.monitor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/** A monitor counting work, children taking their share of the parent's. */
public class StandardProgressMonitor extends ProgressMonitor
{
    protected StandardProgressMonitor(IProgressMonitor monitor)
    {
        // SubMonitor.convert also accepts null and never returns null, so _monitor is always a
        // SubMonitor, which the cast in newChild relies on.
        super(SubMonitor.convert(monitor));
    }

    public static ProgressMonitor convert(IProgressMonitor monitor)
    {
        return new StandardProgressMonitor(monitor);
    }

    public void beginTask(String name, int totalWork)
    {
        _monitor.beginTask(name, totalWork);
    }

    public ProgressMonitor newChild(int work)
    {
        // The child's whole task fills work units of this one: after beginTask(name, 10),
        // newChild(4) gives a child that covers 4 of the 10 units, whatever total the child then
        // begins with.
        return new StandardProgressMonitor(((SubMonitor)_monitor).newChild(work));
    }

    public void worked(int work)
    {
        _monitor.worked(work);
    }

    public void done()
    {
        _monitor.done();
    }
}
