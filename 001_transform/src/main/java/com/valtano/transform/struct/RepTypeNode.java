package com.valtano.transform.struct;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.valtano.base.AppRuntime;
import com.valtano.base.BaseTypeNode;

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
}
