package org.talend.transform.runtime.api;

/**
 * A project's designer initialization class: created by its no-arg constructor and called before
 * a test run.
 */
public interface ExecutionHelper
{
    void designExecutionInitialize();
}
