/*
 * Collects SAX content events into a DataNode tree and, when the document ends, writes that tree
 * to whichever output was set. Each start tag looks up its ElemInfo as a child of the parent's
 * info (the given root for the document element), adds attribute children and pushes the node on a
 * stack that end tags pop; buffered character data is attached to the current node when the next
 * tag arrives. endDocument optionally checks the tree, then either encodes a Binary subclass
 * straight to the byte stream or passes the tree to write through a character-counting writer.
 */
package com.valtano.transform.runtime.rep;

import com.valtano.util.Serializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Properties;

import javax.xml.transform.OutputKeys;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * A serializer that collects the SAX events of a document into a DataNode tree, matched to the
 * output structure, and writes the tree in its format at the end of the document.
 */
public abstract class TreeSerializer implements Serializer
{
    /**
     * The structure element the document element is matched to; when null, every element node gets
     * a null info, since children look up their info through the parent's.
     */
    protected final ElemInfo   _root;
    protected final Properties _props;
    /**
     * Used for the OutputStreamWriter that wraps _out; setEncoding only replaces it with a
     * non-empty value.
     */
    protected String           _encoding = "UTF-8";
    protected OutputStream     _out;
    /**
     * When both outputs are set, the Writer wins: endDocument wraps _out only when _writer is
     * null.
     */
    protected Writer           _writer;
    protected DataNode         _doc;
    protected long             _written;
    protected boolean          _validate;
    /**
     * Receives the findings of the end-of-document check; without it no check runs even when
     * _validate is set.
     */
    protected com.valtano.transform.runtime.ExecutionStatusInternal _status;
    /**
     * Open elements, innermost on top; startDocument clears it so a reused serializer starts from
     * an empty stack.
     */
    private final Deque<DataNode> _stack = new ArrayDeque<>();
    /**
     * Character data received since the last tag, or null when none is pending.
     */
    private StringBuilder      _text;

    protected TreeSerializer(ElemInfo root, Properties props)
    {
        _root = root;
        // A missing Properties is replaced by an empty one, so property lookups such as isIndent
        // need no null check.
        _props = (props != null) ? props : new Properties();
    }

    public void setEncoding(String encoding)
    {
        if (encoding != null && !encoding.isEmpty())
            _encoding = encoding;
    }

    public String getEncoding()
    {
        return _encoding;
    }

    /** With validate, the document is checked against the structure when it ends (output side). */
    public void setValidate(boolean validate)
    {
        _validate = validate;
    }

    public void setStatus(com.valtano.transform.runtime.ExecutionStatusInternal status)
    {
        _status = status;
    }

    public void setOutput(OutputStream out)
    {
        _out = out;
    }

    public void setOutput(Writer writer)
    {
        _writer = writer;
    }

    /** The number of characters written. */
    public long getWrittenLength()
    {
        // For a Binary serializer writing to a stream, endDocument stores the byte count here
        // instead.
        return _written;
    }

    /** The document received, once it ended. */
    public DataNode getDocument()
    {
        return _doc;
    }

    protected boolean isIndent()
    {
        // Only the exact value "yes" turns indenting on; an absent key or any other value means no
        // indenting.
        return "yes".equals(_props.getProperty(OutputKeys.INDENT));
    }

    /** Writes the document to w. */
    protected abstract void write(DataNode root, Writer w) throws IOException;

    public void setDocumentLocator(Locator locator)
    {
    }

    public void startDocument()
    {
        _stack.clear();
        _doc = null;
    }

    public void endDocument() throws SAXException
    {
        // The check runs before the output test below, so it also runs when no output was set.
        if (_doc != null && _validate && _status != null)
            DocFormat.check(_doc, _status, 2);
        // With no document or no output, nothing is written.
        if (_doc == null || (_out == null && _writer == null))
            return;
        try
        {
            // A Binary serializer writing to a stream encodes into a buffer first and copies it
            // over, so the count is exact bytes rather than characters.
            if (_writer == null && this instanceof Binary)
            {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                ((Binary)this).encode(_doc, b);
                b.writeTo(_out);
                _out.flush();
                _written = b.size();
                return;
            }
            Writer w = (_writer != null) ? _writer : new OutputStreamWriter(_out, _encoding);
            CountingWriter cw = new CountingWriter(w);
            write(_doc, cw);
            // The wrapping OutputStreamWriter is never closed, so without this flush buffered
            // characters would not reach _out.
            cw.flush();
            _written = cw._count;
        }
        catch (IOException ex)
        {
            // I/O failures reach the event producer as a SAXException wrapping the original.
            throw new SAXException(ex);
        }
    }

    public void startElement(String uri, String localName, String qName, Attributes atts)
    {
        // Whitespace-only text before a start tag is dropped, so indentation such as "\n  "
        // between "<a>" and "<b>" never becomes a value.
        if (_text != null && _text.toString().trim().isEmpty())
            _text = null;
        flushText();
        // The qualified name stands in when the producer supplies no local name, as a
        // non-namespace-aware one does.
        String name = (localName != null && !localName.isEmpty()) ? localName : qName;
        DataNode parent = _stack.peek();
        ElemInfo info;
        // Unlike the XML reader, an element with no matching info is still kept, with a null info.
        if (parent == null)
            info = _root;
        else
            info = (parent._info != null) ? parent._info.getChild(name, false) : null;
        DataNode node = new DataNode(info, name);
        for (int i = 0; i < atts.getLength(); i++)
        {
            String an = atts.getLocalName(i).isEmpty() ? atts.getQName(i) : atts.getLocalName(i);
            ElemInfo ai = (info != null) ? info.getChild(an, true) : null;
            // An attribute the structure does not know gets its own ElemInfo flagged as an
            // attribute, so it is still kept as an attribute child.
            if (ai == null)
            {
                ai = new ElemInfo(an);
                ai._attribute = true;
            }
            node.add(new DataNode(ai, an, atts.getValue(i)));
        }
        if (parent == null)
            _doc = node;
        else
            parent.add(node);
        _stack.push(node);
    }

    public void endElement(String uri, String localName, String qName)
    {
        // Text pending at an end tag belongs to the closing element, so it must be attached before
        // the pop.
        flushText();
        _stack.pop();
    }

    public void characters(char[] ch, int start, int length)
    {
        // SAX may split one text run over several calls, so chunks accumulate until the next tag.
        if (_text == null)
            _text = new StringBuilder();
        _text.append(ch, start, length);
    }

    private void flushText()
    {
        if (_text == null)
            return;
        DataNode cur = _stack.peek();
        String s = _text.toString();
        _text = null;
        // Whitespace-only text is dropped once the element has children; attribute nodes are
        // children too, so this also applies to an element that has only attributes.
        if (cur == null || s.trim().isEmpty() && !cur._children.isEmpty())
            return;
        // Text is appended, so runs separated by child elements join: for "<a>x<b/>y</a>", a's
        // value becomes "xy".
        cur._value = (cur._value == null) ? s : cur._value + s;
    }

    /**
     * Ignorable whitespace, processing instructions, skipped entities and prefix mappings leave no
     * trace in the tree.
     */
    public void ignorableWhitespace(char[] ch, int start, int length)
    {
    }

    public void processingInstruction(String target, String data)
    {
    }

    public void skippedEntity(String name)
    {
    }

    public void startPrefixMapping(String prefix, String uri)
    {
    }

    public void endPrefixMapping(String prefix)
    {
    }

    /** A serializer of a binary format: the document is encoded as bytes. */
    public abstract static class Binary extends TreeSerializer
    {
        protected Binary(ElemInfo root, Properties props)
        {
            super(root, props);
        }

        /**
         * Must write the complete byte encoding of the document to out.
         */
        protected abstract void encode(DataNode doc, OutputStream out) throws IOException;

        /** To a character output the bytes go as ISO-8859-1 characters. */
        @Override
        protected void write(DataNode doc, Writer w) throws IOException
        {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            encode(doc, b);
            // Each byte becomes the character with the same code 0 to 255, so the character count
            // equals the byte count.
            w.write(b.toString(java.nio.charset.StandardCharsets.ISO_8859_1));
        }
    }

    /** Counts what goes through. */
    static class CountingWriter extends Writer
    {
        /**
         * The wrapped writer; flush and close pass through to it.
         */
        final Writer _w;
        long         _count;

        CountingWriter(Writer w)
        {
            _w = w;
        }

        @Override
        public void write(char[] cbuf, int off, int len) throws IOException
        {
            _w.write(cbuf, off, len);
            // java.io.Writer's own write(int) and write(String) route through this overload, so
            // every write is counted.
            _count += len;
        }

        @Override
        public void flush() throws IOException
        {
            _w.flush();
        }

        @Override
        public void close() throws IOException
        {
            _w.close();
        }
    }
}
