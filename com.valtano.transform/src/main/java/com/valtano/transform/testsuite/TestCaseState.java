package com.valtano.transform.testsuite;

import com.valtano.transform.editor.TestContext;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.ExecutionStatusInternal;

/**
 * One row of the Test Execution view: a test case, its map, and the state and results of its run.
 */
public class TestCaseState
{
    public TestCaseNode            _testCase;
    /** TestExecutionView.ST_*: not started, running, failed, passed. */
    public int                     _state;
    public MapNode                 _map;
    public TestContext             _testContext;
    public ExecutionStatusInternal _results;
}
