package com.valtano.base;

/**
 * The outcome of a run, validation or import: items with a severity (IStatus values) and a code.
 */
public interface BaseExecutionStatus
{
    void addItem(int severity, int code);

    void addItem(int severity, int code, Throwable ex);

    /** The highest severity of the items; OK (0) when there are none. */
    int getOverallSeverity();

    boolean isOK();

    boolean isEmpty();

    void reset();
}
