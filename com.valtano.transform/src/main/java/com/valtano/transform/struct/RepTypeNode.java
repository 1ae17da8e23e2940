package com.valtano.transform.struct;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.valtano.base.AppRuntime;
import com.valtano.base.BaseTypeNode;
import com.valtano.transform.runtime.MapExecutionContextInternal;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.runtime.rep.RepRuntimeImpl;
import com.valtano.util.Serializer;

import javax.xml.transform.stream.StreamResult;

/**
 * The type of a representation. Deleted representations (174, 175) stay readable but are no
 * longer offered.
 */
public class RepTypeNode extends BaseTypeNode
{
    protected boolean _deleted;

    public RepTypeNode(AppRuntime runtime, int typeNumber, String name, Class<?> nodeClass, boolean deleted)
    {
        super(runtime, typeNumber, name, nodeClass);
        _deleted = deleted;
    }

    public boolean isDeleted()
    {
        return _deleted;
    }

    /** The representation types a document or a structure can use, in type number order. */
    public List<BaseTypeNode> getAvailableReps()
    {
        List<BaseTypeNode> list = new ArrayList<>();
        for (Iterator<BaseTypeNode> it = getRuntime().getNodeTypeManager().getAllTypes(); it.hasNext();) {
            BaseTypeNode t = it.next();
            if (t instanceof RepTypeNode && !((RepTypeNode)t).isDeleted())
                list.add(t);
        }
        return list;
    }

    /** Directs the serializer's output to sr (a new buffer when it has none) and returns it. */
    public static StreamResult setupWriter(RepRuntime rep, Serializer serializer, MapExecutionContextInternal ec,
                                           StreamResult sr, boolean useOutputValidation)
    {
        return RepRuntimeImpl.setupWriter(rep, serializer, ec, sr, useOutputValidation);
    }

    /** How much output was written to sr. */
    public static int getResultLength(StreamResult sr, MapExecutionContextInternal ec)
    {
        return RepRuntimeImpl.getResultLength(sr, ec);
    }
}
