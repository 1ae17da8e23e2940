package com.valtano.transform.runtime.rep;

import java.util.ArrayList;
import java.util.List;

/**
 * The runtime's view of one structure element: what the readers match and the writers shape
 * (name, attribute or element, occurrences, value type, flat-file settings).
 */
public class ElemInfo
{
    public static final int T_STRING   = 0;
    public static final int T_INTEGER  = 1;
    public static final int T_DECIMAL  = 2;
    public static final int T_BOOLEAN  = 3;
    public static final int T_DATE     = 4;
    public static final int T_DATETIME = 5;
    public static final int T_TIME     = 6;

    public String          _name;
    public String          _namespaceUri;
    public String          _prefix;
    public boolean         _attribute;
    public int             _minOccurs = 1;
    /** -1 = unbounded. */
    public int             _maxOccurs = 1;
    public int             _type      = T_STRING;
    /** Flat files: text before and after the value, and the fixed position. */
    public String          _initiator;
    public String          _terminator;
    public int             _offset    = -1;
    public int             _length;
    /** Implied decimal positions of a positional number. */
    public int             _decimals;
    /** The element's Types data type, data format (1 text, 2 binary, 3 packed, 4 zoned), group type (3 choice). */
    public int             _dataType;
    public int             _dataFormat;
    public int             _groupType;
    public boolean         _nullable;
    /** Least size (fixed-width fields are padded to it). */
    public int             _minLength;
    /** Segment formats: the EDI element type (1 segment, 2 composite, 3 data element, 4 loop) and the segment tag. */
    public int             _ediType;
    public String          _tag;
    /** The element whose bytes this one redefines (COBOL), or null. */
    public String          _redefines;
    /** The record (row) element chosen for flat documents, or null for the default. */
    public ElemInfo        _record;
    /** The model node this comes from (a RuntimeElemNode), if any. */
    public Object          _node;
    public ElemInfo        _parent;
    public final List<ElemInfo> _children = new ArrayList<>();

    public ElemInfo(String name)
    {
        _name = name;
    }

    public ElemInfo add(ElemInfo child)
    {
        child._parent = this;
        _children.add(child);
        return child;
    }

    /** Adds a child named name that occurs min..max times (-1 = unbounded). */
    public ElemInfo add(String name, int min, int max)
    {
        ElemInfo c = add(new ElemInfo(name));
        c._minOccurs = min;
        c._maxOccurs = max;
        return c;
    }

    public boolean isRepeating()
    {
        return _maxOccurs < 0 || _maxOccurs > 1;
    }

    public boolean isLeaf()
    {
        return _children.isEmpty();
    }

    public boolean isNumeric()
    {
        return _type == T_INTEGER || _type == T_DECIMAL;
    }

    /** The child element (attribute when attribute) of this name, or null. */
    public ElemInfo getChild(String name, boolean attribute)
    {
        for (ElemInfo c : _children)
        {
            if (c._attribute == attribute && c._name.equals(name))
                return c;
        }
        return null;
    }

    /** The first repeating child, else the first child (the record of a flat file). */
    public ElemInfo getRecord()
    {
        if (_record != null)
            return _record;
        for (ElemInfo c : _children)
        {
            if (c.isRepeating())
                return c;
        }
        return _children.isEmpty() ? null : _children.get(0);
    }

    /** The element made from the model node node, here or below. */
    public ElemInfo find(Object node)
    {
        if (_node == node)
            return this;
        for (ElemInfo c : _children)
        {
            ElemInfo f = c.find(node);
            if (f != null)
                return f;
        }
        return null;
    }

    public String getPath()
    {
        return (_parent == null) ? _name : _parent.getPath() + "/" + _name;
    }

    @Override
    public String toString()
    {
        return getPath();
    }
}
