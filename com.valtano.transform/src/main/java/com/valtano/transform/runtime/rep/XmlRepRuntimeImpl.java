/*
 * Binds representation code 172 to XML: the base class receives the code and this class supplies
 * XmlFormat.
 */
package com.valtano.transform.runtime.rep;

import com.valtano.base.AppRuntime;
import com.valtano.transform.struct.RepNode;

/**
 * The XML representation (172).
 */
public class XmlRepRuntimeImpl extends RepRuntimeImpl
{
    public XmlRepRuntimeImpl(AppRuntime runtime, RepNode repNode)
    {
        super(runtime, repNode, 172);
    }

    @Override
    protected DocFormat createFormat()
    {
        return new XmlFormat();
    }
}
