package org.talend.transform.common.monitor;

/**
 * Progress of a long task, independent of Eclipse.
 */
public interface ProgressMonitor
{
    void beginTask(String name, int totalWork);

    void worked(int work);

    void done();

    boolean isCanceled();
}
