package com.valtano.transform.runtime.rep;

import com.valtano.base.AppRuntime;
import com.valtano.transform.struct.RepNode;

/**
 * The JSON representation (177), and the Map representation (178) whose maps and lists are JSON
 * objects and arrays in its documents.
 */
public class JsonRepRuntimeImpl extends RepRuntimeImpl
{
    public JsonRepRuntimeImpl(AppRuntime runtime, RepNode repNode, int typeNumber)
    {
        super(runtime, repNode, typeNumber);
    }

    @Override
    protected DocFormat createFormat()
    {
        return new JsonFormat();
    }
}
