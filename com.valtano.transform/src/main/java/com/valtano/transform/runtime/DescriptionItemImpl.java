/*
 * One explanation line for a status item: either a reason code with a name and a description
 * object, or a node whose type and identifying path are read from it when asked. The node
 * constructor always sets REASON_NODE. The other constructor leaves the node null, so the node
 * getters return null for such items. toString prints the reason name and the node's path when
 * there is a node, and otherwise the reason, name and description that are set.
 */
package com.valtano.transform.runtime;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;

import org.talend.transform.runtime.common.DescriptionItem;

/**
 * One line explaining a status item: a reason with a name and description, or the node (element,
 * map element, expression) the item is about.
 */
public class DescriptionItemImpl implements DescriptionItem
{
    /**
     * REASON_TEXT has no case in getReasonName, so it reads as "" and toString then prints no
     * reason prefix.
     */
    public static final int REASON_NODE     = 1;
    public static final int REASON_VALUE    = 2;
    public static final int REASON_EXPECTED = 3;
    public static final int REASON_TEXT     = 4;

    protected final int      _reason;
    protected final String   _name;
    protected final Object   _description;
    protected final BaseNode _node;

    public DescriptionItemImpl(int reason, String name, Object description)
    {
        _reason = reason;
        _name = name;
        _description = description;
        _node = null;
    }

    /** An item pointing at a node. */
    public DescriptionItemImpl(BaseNode node)
    {
        _reason = REASON_NODE;
        _node = node;
        // The name is taken once, at construction. A null node still gives REASON_NODE, and
        // toString then prints just "Node: ".
        _name = (node != null) ? node.getName() : null;
        _description = null;
    }

    public int getReason()
    {
        return _reason;
    }

    public String getReasonName()
    {
        switch (_reason)
        {
        case REASON_NODE:
            return "Node";
        case REASON_VALUE:
            return "Value";
        case REASON_EXPECTED:
            return "Expected";
        default:
            return "";
        }
    }

    public String getName()
    {
        return _name;
    }

    public Object getDescription()
    {
        return _description;
    }

    public boolean isNodeReason()
    {
        return _reason == REASON_NODE;
    }

    public BaseNode getNode()
    {
        return _node;
    }

    public BaseTypeNode getNodeType()
    {
        // Read from the node at each call, not stored.
        return (_node != null) ? _node.getBaseTypeNode() : null;
    }

    public String getNodePath()
    {
        return (_node != null) ? _node.getIdentifyingPath() : null;
    }

    @Override
    public String toString()
    {
        if (_node != null)
            return getReasonName() + ": " + getNodePath();
        // Parts that are empty are left out: (REASON_VALUE, "qty", 5) gives "Value: qty 5", and
        // (REASON_TEXT, null, "x") gives "x".
        return (getReasonName().isEmpty() ? "" : getReasonName() + ": ") + (_name != null ? _name + " " : "") + (_description != null ? _description : "");
    }
}
