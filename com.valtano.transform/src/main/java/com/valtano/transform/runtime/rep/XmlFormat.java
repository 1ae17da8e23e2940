/*
 * Reads an XML stream into a DataNode tree matched against the structure, and supplies a
 * serializer that writes such a tree back as XML with StAX. The nested Handler follows SAX events
 * with a stack, matching each element to a child ElemInfo of its parent; an unmatched element is
 * reported, then it and all its descendants are skipped with a depth counter. Text is kept only
 * for elements without element children, and start and end positions from the locator are stored
 * on each node. Any parse or I/O failure is recorded on the status and makes read return null.
 */
package com.valtano.transform.runtime.rep;

import com.valtano.transform.runtime.DescriptionItemImpl;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.StatusItemImpl;
import com.valtano.util.XmlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Properties;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML (rep 172): read with the JDK's SAX parser, written with StAX. Elements and attributes are
 * matched to the structure by local name.
 */
public class XmlFormat extends DocFormat
{
    /**
     * Returns the tree, or null when parsing failed or the document element did not match the
     * root.
     */
    @Override
    public DataNode read(InputStream in, String systemId, ElemInfo root, ExecutionStatusInternal status)
    {
        Handler h = new Handler(root, status);
        try
        {
            XMLReader reader = XmlUtils.getXmlReader();
            reader.setContentHandler(h);
            // DefaultHandler's fatalError rethrows, so fatal errors reach the catch blocks, while
            // its error method does nothing, so recoverable errors are not recorded.
            reader.setErrorHandler(h);
            InputSource is = new InputSource(in);
            // The system id lets the parser resolve relative references and report locations.
            is.setSystemId(systemId);
            reader.parse(is);
        }
        catch (SAXParseException ex)
        {
            // A partly built tree is discarded: the failure is recorded and null returned.
            status.addItem(4, StatusItemImpl.CODE_NOT_WELL_FORMED, ex, 1);
            return null;
        }
        catch (SAXException | IOException ex)
        {
            status.addItem(4, StatusItemImpl.CODE_NOT_WELL_FORMED, ex, 1);
            return null;
        }
        return h._doc;
    }

    class Handler extends DefaultHandler
    {
        /**
         * The structure's root element; null means no structure to match.
         */
        final ElemInfo                _root;
        final ExecutionStatusInternal _status;
        final Deque<DataNode>         _stack = new ArrayDeque<>();
        DataNode                      _doc;
        Locator                       _locator;
        /**
         * Depth inside a skipped subtree: 1 for the unmatched element itself, more for its
         * descendants, 0 when nodes are being built.
         */
        int                           _skip;
        /**
         * Character data of the current element, cleared at every start and end tag.
         */
        StringBuilder                 _text = new StringBuilder();

        Handler(ElemInfo root, ExecutionStatusInternal status)
        {
            _root = root;
            _status = status;
        }

        @Override
        public void setDocumentLocator(Locator locator)
        {
            _locator = locator;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts)
        {
            // Nested elements inside a skipped subtree only raise the depth, so the matching end
            // tags unwind it back to 0.
            if (_skip > 0)
            {
                _skip++;
                return;
            }
            String name = localName.isEmpty() ? qName : localName;
            DataNode parent = _stack.peek();
            ElemInfo info;
            if (parent == null)
                info = (_root == null || _root._name.equals(name)) ? _root : null;
            else
                info = (parent._info == null) ? null : parent._info.getChild(name, false);
            // With no structure, only the document element is kept: its children find a null
            // parent info, and since the parent is not null they are reported and skipped.
            if (info == null && (parent != null || _root != null))
            {
                StatusItemImpl item = _status.addItem(2, StatusItemImpl.CODE_UNKNOWN_ELEM, null, 1);
                item.setLocation(_locator).addDescription(DescriptionItemImpl.REASON_NODE, name, null);
                _skip = 1;
                return;
            }
            // Text before this start tag, such as indentation after the parent's start tag, is
            // discarded.
            _text.setLength(0);
            DataNode node = new DataNode(info, name);
            node._line = _locator.getLineNumber();
            node._column = _locator.getColumnNumber();
            for (int i = 0; i < atts.getLength(); i++)
            {
                String an = atts.getLocalName(i).isEmpty() ? atts.getQName(i) : atts.getLocalName(i);
                ElemInfo ai = (info != null) ? info.getChild(an, true) : null;
                if (ai == null)
                {
                    // Namespace declarations and XML Schema instance attributes are not reported;
                    // under a null info nothing is reported. The unknown attribute is skipped
                    // either way.
                    if (info != null && !atts.getQName(i).startsWith("xmlns") && !"http://www.w3.org/2001/XMLSchema-instance".equals(atts.getURI(i)))
                        _status.addItem(2, StatusItemImpl.CODE_UNKNOWN_ELEM, null, 1).setLocation(_locator)
                            .addDescription(DescriptionItemImpl.REASON_NODE, "@" + an, null);
                    continue;
                }
                DataNode a = node.add(new DataNode(ai, an, atts.getValue(i)));
                // SAX gives no position per attribute, so attributes take their element's
                // position.
                a._line = node._line;
                a._column = node._column;
            }
            if (parent == null)
                _doc = node;
            else
                parent.add(node);
            _stack.push(node);
        }

        @Override
        public void endElement(String uri, String localName, String qName)
        {
            if (_skip > 0)
            {
                _skip--;
                return;
            }
            DataNode node = _stack.pop();
            // Only leaf elements get a value, taken exactly, whitespace included; for an element
            // with element children any text between them is not kept.
            if (!hasElementChildren(node))
                node._value = _text.toString();
            _text.setLength(0);
            node._endLine = _locator.getLineNumber();
            // the content ends where the end tag "</qName>" (before the locator) starts
            node._endColumn = _locator.getColumnNumber() - qName.length() - 3;
            // For an empty element such as "<a/>", start and end share one position, so the
            // computed end falls four columns before the start and is clamped to it.
            if (node._endLine == node._line && node._endColumn < node._column)
                node._endColumn = node._column;
        }

        @Override
        public void characters(char[] ch, int start, int length)
        {
            // Text inside a skipped subtree is ignored.
            if (_skip == 0)
                _text.append(ch, start, length);
        }

        @Override
        public void warning(SAXParseException e)
        {
            // Parser warnings are recorded and parsing carries on.
            _status.addItem(2, StatusItemImpl.CODE_NOT_WELL_FORMED, e, 1);
        }
    }

    /**
     * Attribute nodes are stored among the children, so they must be excluded here.
     */
    private static boolean hasElementChildren(DataNode node)
    {
        for (DataNode c : node._children)
        {
            if (!c.isAttribute())
                return true;
        }
        return false;
    }

    @Override
    public TreeSerializer newSerializer(ElemInfo root, Properties props)
    {
        // Indenting starts at depth 0; -1 turns it off for the whole tree.
        return new TreeSerializer(root, props)
        {
            @Override
            protected void write(DataNode doc, Writer w) throws IOException
            {
                try
                {
                    XMLStreamWriter xw = XMLOutputFactory.newInstance().createXMLStreamWriter(w);
                    xw.writeStartDocument(_encoding, "1.0");
                    writeElem(xw, doc, null, isIndent() ? 0 : -1);
                    xw.writeEndDocument();
                    // With indenting, the output ends with a newline after the document element.
                    if (isIndent())
                        xw.writeCharacters("\n");
                    // Pushes StAX's buffered output into w before TreeSerializer flushes and
                    // counts it.
                    xw.flush();
                }
                catch (XMLStreamException ex)
                {
                    // Wrapped as IOException, which endDocument turns into a SAXException.
                    throw new IOException(ex);
                }
            }
        };
    }

    /** Writes an element; depth -1 means no indenting. */
    static void writeElem(XMLStreamWriter xw, DataNode n, String parentNs, int depth) throws XMLStreamException
    {
        // An element with no info or no namespace URI is written unqualified.
        String ns = (n._info != null) ? n._info._namespaceUri : null;
        String prefix = (n._info != null && n._info._prefix != null) ? n._info._prefix : "";
        if (depth >= 0)
            xw.writeCharacters("\n" + "  ".repeat(depth));
        boolean hasElems = hasElementChildren(n);
        // An element with no element children and a null or empty value becomes a single
        // empty-element tag.
        boolean empty = !hasElems && (n._value == null || n._value.isEmpty());
        if (ns != null && !ns.isEmpty())
        {
            if (empty)
                xw.writeEmptyElement(prefix, n._name, ns);
            else
                xw.writeStartElement(prefix, n._name, ns);
            // The namespace is declared only where it differs from the parent's, so a subtree in
            // one namespace declares it once.
            if (!ns.equals(parentNs))
            {
                if (prefix.isEmpty())
                    xw.writeDefaultNamespace(ns);
                else
                    xw.writeNamespace(prefix, ns);
            }
        }
        else if (empty)
            xw.writeEmptyElement(n._name);
        else
            xw.writeStartElement(n._name);
        // Attributes are written right after the start tag, before any text or child, as StAX
        // requires.
        for (DataNode c : n._children)
        {
            if (c.isAttribute())
                xw.writeAttribute(c._name, c._value != null ? c._value : "");
        }
        if (empty)
            return;
        if (n._value != null && !hasElems)
            xw.writeCharacters(n._value);
        for (DataNode c : n._children)
        {
            if (!c.isAttribute())
                writeElem(xw, c, ns, depth < 0 ? -1 : depth + 1);
        }
        // Only elements with element children get their end tag on its own indented line; a leaf
        // ends right after its text.
        if (hasElems && depth >= 0)
            xw.writeCharacters("\n" + "  ".repeat(depth));
        xw.writeEndElement();
    }
}
