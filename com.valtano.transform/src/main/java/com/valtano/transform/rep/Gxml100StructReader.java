/*
 * Reads a gXML 100 structure file through SAX and prints a plain-text outline of it to the given
 * writer. startElement looks only at node elements and keeps a stack of their types, so endElement
 * can tell which kind of node is closing. Type 150 prints the structure name, any child of a type
 * 162 node prints a representation name, and type 167 prints an indented element line. label and
 * value turn raw attribute strings into printed text. endDocument flushes the writer but does not
 * close it, so the caller keeps ownership.
 */
package com.valtano.transform.rep;

import java.io.PrintWriter;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import com.valtano.base.NodeXml;
import com.valtano.transform.struct.ElemNode;

/**
 * Reads a structure file (gXML version 100: nested {@code <node type="N">} elements) and writes
 * its structure: the structure name, its representations and one line per element, indented by
 * nesting, with element kind, data type, group type and occurrences.
 */
public class Gxml100StructReader extends DefaultHandler
{
    protected PrintWriter _out;
    /** The element nesting depth; -1 outside the root element. */
    protected int         _elemDepth = -1;
    /**
     * Stack of the types of the open node elements; SAX end events carry no attributes, so
     * endElement reads the closing type from here.
     */
    protected int[]       _types     = new int[256];
    /**
     * Number of open node elements, and the next free slot in _types.
     */
    protected int         _depth;

    public Gxml100StructReader(PrintWriter out)
    {
        _out = out;
    }

    public void startElement(String uri, String localName, String qName, Attributes atts)
    {
        if (!NodeXml.NODE.equals(qName))
            return;
        // A node element without a type attribute makes parseInt throw.
        int type = Integer.parseInt(atts.getValue(NodeXml.TYPE));
        int parentType = _depth > 0 ? _types[_depth - 1] : 0;
        _types[_depth++] = type;
        String name = atts.getValue("name");
        // The checks run in this order, so a child of a 162 node prints as a representation even
        // if its own type is 167.
        if (type == 150) {
            _out.println("Structure " + name);
        }
        else if (parentType == 162) {
            _out.println("Representation " + name);
        }
        else if (type == 167) {
            // Starting from -1, the root element reaches depth 0 and is printed without
            // indentation.
            _elemDepth++;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < _elemDepth; i++)
                sb.append("  ");
            sb.append(name).append(' ').append(label(ElemNode.ELEM_TYPES, atts.getValue("elemType")));
            String dataType = atts.getValue("dataType");
            if (dataType != null && !"0".equals(dataType))
                sb.append(" type=").append(dataType);
            String group = atts.getValue("groupType");
            if (group != null && !"0".equals(group))
                sb.append(" group=").append(label(ElemNode.GROUP_TYPES, group));
            String max = atts.getValue("occurMaxTimes");
            // Missing bounds default to 1 and a maximum of -1 prints as "*": min "0" with max "-1"
            // gives "occurs 0..*", and no occurrence attributes give "occurs 1..1".
            sb.append(" occurs ").append(value(atts.getValue("occurMinTimes"), "1")).append("..")
                .append("-1".equals(max) ? "*" : value(max, "1"));
            _out.println(sb);
        }
    }

    public void endElement(String uri, String localName, String qName)
    {
        // Only a closing type 167 node undoes the _elemDepth step taken in startElement.
        if (NodeXml.NODE.equals(qName) && _types[--_depth] == 167)
            _elemDepth--;
    }

    public void endDocument()
    {
        _out.flush();
    }

    static String value(String v, String dflt)
    {
        return v == null ? dflt : v;
    }

    /**
     * pairs alternates a name and an Integer value; it returns the lower-cased name whose value
     * matches, else the raw string. For {"A", 1, "B", 2} and "2" it returns "b"; a null string is
     * looked up as 0.
     */
    static String label(Object[] pairs, String value)
    {
        int v = value == null ? 0 : Integer.parseInt(value);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1].equals(v))
                return ((String)pairs[i]).toLowerCase();
        }
        return value;
    }
}
