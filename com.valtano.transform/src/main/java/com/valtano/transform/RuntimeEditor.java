package com.valtano.transform;

import org.eclipse.core.runtime.IProgressMonitor;

import com.valtano.base.BaseExecutionStatus;

/**
 * What the runtime and the model ask of the editor that runs them (Editor implements it).
 */
public interface RuntimeEditor
{
    /** Runs runnable behind a wait cursor with a progress dialog titled message. */
    void showWaitCursorWhileProgress(Runnable runnable, String message, int options);

    /** The monitor of the progress dialog showing now, or null. */
    IProgressMonitor getModalProgressMonitor();

    /** Shows the results of a run or validation in the Results view. */
    void showResultsView(BaseExecutionStatus results);

    /** True when test output is indented for reading. */
    boolean isPrettyPrintTestOutput();
}
