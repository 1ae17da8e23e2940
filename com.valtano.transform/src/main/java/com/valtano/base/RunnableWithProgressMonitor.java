package com.valtano.base;

import org.eclipse.core.runtime.IProgressMonitor;

/** Work that reports progress. */
public interface RunnableWithProgressMonitor
{
    void run(IProgressMonitor monitor);
}
