package org.talend.transform.runtime.api;

/**
 * The transformation engine: hands out execution contexts for running maps.
 */
public interface RuntimeEngine
{
    /** A new execution context for one run. */
    MapExecutionContext getMapExecutionContext();
}
