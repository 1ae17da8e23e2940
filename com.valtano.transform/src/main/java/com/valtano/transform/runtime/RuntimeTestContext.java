package com.valtano.transform.runtime;

import javax.xml.transform.stream.StreamResult;

/**
 * What a designer test run offers the runtime (the editor's TestContext): the output set-up, and
 * for a map called by the map under test, a context of its own whose output is shown too.
 */
public interface RuntimeTestContext
{
    RuntimeTestContext createCalledMapTestContext(MapExecutionContextInternal ec);

    /** Sets up the output of mapRuntime to one stream; null when the set-up failed. */
    StreamResult executeSetupWriteToSingleStream(MapExecutionContextInternal ec, MapOrStructRuntimeInternal mapRuntime,
                                                 StreamResult sr);

    void displayCalledMapResults(MapExecutionContextInternal ec, StreamResult sr);

    /** The most characters of an input document read in a test run (0 = no limit). */
    int getMaxInputCharacters();
}
