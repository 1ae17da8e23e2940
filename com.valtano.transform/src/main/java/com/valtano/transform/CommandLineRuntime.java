package com.valtano.transform;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import com.valtano.base.BaseMainNode;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.MapExecutionContextInternal;
import com.valtano.transform.runtime.MapRuntimeImpl;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.runtime.RuntimeFactoryInternal;

/**
 * Runs maps without the designer's GUI (batch use), on a runtime of its own made on first use.
 */
public class CommandLineRuntime
{
    protected static RuntimeEngineInternal _runtime;

    public static synchronized void resetTest()
    {
        _runtime = null;
    }

    /** Runs the map at mapPath (workspace path) on in, writing its output to out; gives the problems. */
    public static synchronized ExecutionStatusInternal run(String mapPath, InputStream in, OutputStream out)
    {
        if (_runtime == null)
            _runtime = RuntimeFactoryInternal.createRuntime(null, 0);
        BaseMainNode map = _runtime.findMainNodeFullPath(mapPath);
        if (!(map instanceof MapNode))
            throw new IllegalArgumentException("No map at " + mapPath);
        MapExecutionContextInternal ec = _runtime.getMapExecutionContext();
        ec.setSource(new StreamSource(in));
        ec.setResult(new StreamResult(out));
        new MapRuntimeImpl(_runtime, (MapNode)map).run(ec);
        return ec.getExecutionStatusInternal();
    }
}
