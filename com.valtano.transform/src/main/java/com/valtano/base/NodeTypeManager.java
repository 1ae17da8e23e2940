package com.valtano.base;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The node types of a runtime, by number.
 */
public class NodeTypeManager
{
    protected final Map<Integer, BaseTypeNode> _types = new TreeMap<>();

    public void addType(BaseTypeNode type)
    {
        _types.put(type.getTypeNumber(), type);
    }

    public BaseTypeNode getType(int typeNumber)
    {
        return _types.get(typeNumber);
    }

    public Iterator<BaseTypeNode> getAllTypes()
    {
        return _types.values().iterator();
    }

    /** The main node type whose repository folder is reposType (e.g. "Structures"), or null. */
    public BaseTypeNode getNodeTypeForRepType(String reposType)
    {
        for (BaseTypeNode t : _types.values()) {
            if (t.isMainNode() && reposType.equals(t.getRepositoryType()))
                return t;
        }
        return null;
    }
}
