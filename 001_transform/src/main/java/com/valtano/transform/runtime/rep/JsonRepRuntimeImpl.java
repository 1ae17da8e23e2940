package com.valtano.transform.runtime.rep;

import com.valtano.base.AppRuntime;
import com.valtano.transform.struct.RepNode;

/**
 * The JSON representation (177).
 */
public class JsonRepRuntimeImpl extends RepRuntimeImpl
{
    public JsonRepRuntimeImpl(AppRuntime runtime, RepNode repNode)
    {
        super(runtime, repNode, 177);
    }

    @Override
    protected DocFormat createFormat()
    {
        return new JsonFormat();
    }
}
