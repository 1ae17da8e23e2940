package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;
import com.valtano.transform.runtime.MapExecutionContextInternal;
import com.valtano.transform.runtime.MapOrStructRuntimeInternal;
import com.valtano.transform.runtime.RuntimeElemNode;
import com.valtano.transform.runtime.func.IoRuntime;
import com.valtano.transform.runtime.func.IoWriteRuntime;

/**
 * The functions that write a document (IO/WriteMapOutput, IO/WriteUrl, IO/WriteMessage).
 */
public class IoWriteNode extends FuncNode
{
    /** The writer of elem's output when no write function applies (the map's own output). */
    public static IoRuntime createDefaultRuntime(MapOrStructRuntimeInternal mapRuntime, MapExecutionContextInternal ec,
                                                 RuntimeElemNode elem)
    {
        return new IoWriteRuntime(mapRuntime, ec, elem);
    }
}
