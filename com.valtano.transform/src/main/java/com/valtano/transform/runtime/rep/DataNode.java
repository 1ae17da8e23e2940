package com.valtano.transform.runtime.rep;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * One element of a document instance: its structure element, its value (leaves) and its
 * children, with where it was found in the document.
 */
public class DataNode
{
    public final ElemInfo       _info;
    public final String         _name;
    public String               _value;
    public DataNode             _parent;
    public final List<DataNode> _children = new ArrayList<>();
    /** Start and end in the document (1-based line and column), or the byte/char offsets. */
    public int                  _line, _column, _endLine, _endColumn;
    public long                 _offset = -1, _endOffset = -1;

    public DataNode(ElemInfo info, String name)
    {
        _info = info;
        _name = (name != null) ? name : info._name;
    }

    public DataNode(ElemInfo info, String name, String value)
    {
        this(info, name);
        _value = value;
    }

    public DataNode add(DataNode child)
    {
        child._parent = this;
        _children.add(child);
        return child;
    }

    /** The children made for one structure element. */
    public List<DataNode> getChildren(ElemInfo info)
    {
        List<DataNode> l = new ArrayList<>();
        for (DataNode c : _children)
        {
            if (c._info == info)
                l.add(c);
        }
        return l;
    }

    public DataNode getChild(String name)
    {
        for (DataNode c : _children)
        {
            if (c._name.equals(name))
                return c;
        }
        return null;
    }

    public boolean isAttribute()
    {
        return _info != null && _info._attribute;
    }

    /** The value of a leaf, or the text of all leaves below. */
    public String getText()
    {
        if (_children.isEmpty())
            return (_value != null) ? _value : "";
        StringBuilder sb = new StringBuilder();
        for (DataNode c : _children)
            sb.append(c.getText());
        return sb.toString();
    }

    /** Sends the node as SAX events: attribute children become attributes. */
    public void toSax(ContentHandler ch) throws SAXException
    {
        AttributesImpl atts = new AttributesImpl();
        for (DataNode c : _children)
        {
            if (c.isAttribute())
                atts.addAttribute(uri(c), c._name, c._name, "CDATA", c._value != null ? c._value : "");
        }
        ch.startElement(uri(this), _name, _name, atts);
        // as the writers: an element with child elements has no text of its own (e.g. a loop's value)
        boolean elems = false;
        for (DataNode c : _children)
            elems |= !c.isAttribute();
        if (_value != null && !elems)
            ch.characters(_value.toCharArray(), 0, _value.length());
        for (DataNode c : _children)
        {
            if (!c.isAttribute())
                c.toSax(ch);
        }
        ch.endElement(uri(this), _name, _name);
    }

    private static String uri(DataNode n)
    {
        return (n._info != null && n._info._namespaceUri != null) ? n._info._namespaceUri : "";
    }

    @Override
    public String toString()
    {
        return _name + (_value != null ? "=" + _value : "") + (_children.isEmpty() ? "" : _children.toString());
    }
}
