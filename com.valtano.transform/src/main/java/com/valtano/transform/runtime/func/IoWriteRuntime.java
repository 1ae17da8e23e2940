/*
 * A subclass of IoRuntime for writing that adds no behaviour, so its root, representation and I/O
 * expression still come from finishSetup.
 */
package com.valtano.transform.runtime.func;

import com.valtano.transform.runtime.MapExecutionContextInternal;
import com.valtano.transform.runtime.MapOrStructRuntimeInternal;
import com.valtano.transform.runtime.RuntimeElemNode;

/**
 * The writing of a map's output document.
 */
public class IoWriteRuntime extends IoRuntime
{
    public IoWriteRuntime(MapOrStructRuntimeInternal mapRuntime, MapExecutionContextInternal ec, RuntimeElemNode elem)
    {
        // The root element and representation stay null until finishSetup is called.
        super(mapRuntime, ec, elem);
    }
}
