package com.valtano.transform.runtime;

import com.valtano.base.BaseNode;
import com.valtano.transform.runtime.func.IoWriteRuntime;
import com.valtano.transform.struct.StructNode;

/**
 * Runs a map, or shows a structure's sample document, with an execution context.
 */
public interface MapOrStructRuntimeInternal extends SectionInternal
{
    /** True when the output is HTML for a browser. */
    boolean isOutputToBrowser();

    /** The output is written through this write runtime instead of the default one. */
    void setOverrideIoWriteRuntime(IoWriteRuntime io);

    /** Prepares showing the values of node (an element of struct) from the input. */
    void compileShowElem(MapExecutionContextInternal ec, BaseNode node, StructNode struct);

    /** Reads the input, produces and writes the output; problems go to the context's status. */
    void run(MapExecutionContextInternal ec);
}
