package com.valtano.transform.runtime;

/**
 * Counters the runtime keeps about its use (AppRuntime.getCounters()).
 */
public class TransformCounters
{
    /** Number of main-object editors open now. */
    public int _currentEditors;
}
