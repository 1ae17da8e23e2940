package org.talend.transform.avro.flattener.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.avro.Schema;

/**
 * A node of the repeatable element model: a record, an array or map (repeatable) or a primitive
 * of the input Avro schema, with the original structure name, the pivot mark and the limit of
 * occurrences turned into columns.
 */
public class REMNode
{
    public enum AvroType { RECORD, ARRAY, MAP, PRIMITIVE }

    /** The number of occurrences made columns when no limit is set. */
    public static final int DEFAULT_MAX_OCCURS = 5;

    protected final String       _name;
    protected final String       _avroName;
    protected final AvroType     _avroType;
    protected final REMNode      _parent;
    protected final List<REMNode> _children = new ArrayList<>();
    /** The primitive schema of a leaf, null otherwise. */
    protected Schema             _primitive;
    protected String             _doc;
    protected int                _maxOccurs = -1;
    protected boolean            _inPivot;
    /** An alternative of a union of several types. */
    protected boolean            _alternative;

    public REMNode(String name, String avroName, AvroType type, REMNode parent)
    {
        _name = name;
        _avroName = avroName;
        _avroType = type;
        _parent = parent;
        if (parent != null)
            parent._children.add(this);
    }

    public boolean isRepeatableElement()
    {
        return _avroType == AvroType.ARRAY || _avroType == AvroType.MAP;
    }

    public AvroType getAvroType()
    {
        return _avroType;
    }

    public boolean isInPivot()
    {
        return _inPivot;
    }

    public void setInPivot(boolean inPivot)
    {
        _inPivot = inPivot;
    }

    /** Negative when unset. */
    public int getMaxOccurs()
    {
        return _maxOccurs;
    }

    public void setMaxOccurs(int maxOccurs)
    {
        _maxOccurs = maxOccurs;
    }

    /** The occurrences made columns: the limit, or DEFAULT_MAX_OCCURS when unset. */
    public int getEffectiveMaxOccurs()
    {
        return _maxOccurs < 0 ? DEFAULT_MAX_OCCURS : _maxOccurs;
    }

    public boolean isAlternative()
    {
        return _alternative;
    }

    public Schema getPrimitiveSchema()
    {
        return _primitive;
    }

    public String getDoc()
    {
        return _doc;
    }

    public int getPrimitiveNumber()
    {
        if (_primitive != null)
            return 1;
        int n = 0;
        for (REMNode c : _children)
            n += c.getPrimitiveNumber();
        return n;
    }

    public REMNode getParent()
    {
        return _parent;
    }

    public int getChildrenSize()
    {
        return _children.size();
    }

    public REMNode getChild(int index)
    {
        return _children.get(index);
    }

    public boolean hasChildren()
    {
        return !_children.isEmpty();
    }

    public String getRelativeOriginalPath()
    {
        return _name;
    }

    /** The element path from the structure's root element, e.g. "order/line/note"; "" for the model root. */
    public String getOriginalPath()
    {
        if (_parent == null)
            return "";
        String p = _parent.getOriginalPath();
        return p.isEmpty() ? _name : p + "/" + _name;
    }

    public String getRelativeAvroLoc()
    {
        return _avroType == AvroType.ARRAY ? _avroName + "[]" : _avroType == AvroType.MAP ? _avroName + "{}" : _avroName;
    }

    public String getAvroLoc()
    {
        return (_parent == null ? "" : _parent.getAvroLoc()) + "/" + getRelativeAvroLoc();
    }

    public String getAvroName()
    {
        return _avroName;
    }

    /** The nearest repeatable ancestor, null if none. */
    public REMNode getRepeatableAncestor()
    {
        REMNode n = _parent;
        while (n != null && !n.isRepeatableElement())
            n = n._parent;
        return n;
    }

    /** Adds this node and its descendants to list, parents first. */
    public void collect(List<REMNode> list)
    {
        list.add(this);
        for (REMNode c : _children)
            c.collect(list);
    }

    public String toString()
    {
        return getOriginalPath();
    }
}
