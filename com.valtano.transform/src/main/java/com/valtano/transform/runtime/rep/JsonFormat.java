/*
 * Converts JSON text into a document tree matched to the structure, and a tree back into JSON,
 * through Jackson's streaming parser and generator. Reading walks tokens recursively: readInto
 * matches object keys to child elements, readValue flattens arrays into repeated elements, and
 * unknown keys are reported and skipped, while each node gets its start and end positions.
 * Malformed text ends the read with a severity-4 input item and null. Writing groups a node's
 * children by element and chooses per group between one value and an array.
 */
package com.valtano.transform.runtime.rep;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.valtano.transform.rep.json.JsonLocatorService;
import com.valtano.transform.runtime.DescriptionItemImpl;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.StatusItemImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * JSON (rep 177), read and written with Jackson. The document's top value is the root element;
 * object members are child elements (or attributes) by name, an array gives one element per item,
 * and a repeating element is always written as an array. Leaves are written as numbers or booleans
 * when their structure element has that type.
 */
public class JsonFormat extends DocFormat
{
    /**
     * One factory shared by all parsers and generators.
     */
    private static final JsonFactory FACTORY = new JsonFactory();

    @Override
    public DataNode read(InputStream in, String systemId, ElemInfo root, ExecutionStatusInternal status)
    {
        JsonLocatorService locator = JsonLocatorService.getInstance();
        // When the location view is on, the stream is read fully, handed to it as text, then
        // re-encoded with the same charset so the parser sees the same content.
        if (locator.isActive())
        {
            // the location debug view records the document's value positions from the same text
            try
            {
                String text = new String(in.readAllBytes(), _encoding);
                locator.record(new StringReader(text));
                in = new ByteArrayInputStream(text.getBytes(_encoding));
            }
            catch (IOException ex)
            {
                status.addItem(4, StatusItemImpl.CODE_NOT_WELL_FORMED, ex, 1);
                return null;
            }
        }
        // UTF encodings go to Jackson as bytes so it detects the UTF variant itself; other
        // charsets are decoded through a reader.
        try (JsonParser p = _encoding.toUpperCase().startsWith("UTF") ? FACTORY.createParser(in)
            : FACTORY.createParser(new InputStreamReader(in, _encoding)))
        {
            JsonToken t = p.nextToken();
            // Empty input gives null with no status item.
            if (t == null)
                return null;
            DataNode doc;
            // A top-level array holds records: each item becomes a record element under the root;
            // with no record element each item is reported and skipped.
            if (t == JsonToken.START_ARRAY)
            {
                doc = start(new DataNode(root, null), p);
                ElemInfo rec = root.getRecord();
                while (p.nextToken() != JsonToken.END_ARRAY)
                {
                    if (rec == null)
                    {
                        unknown(p, status, "[]");
                        continue;
                    }
                    readValue(p, rec, doc, status);
                }
                end(doc, p);
            }
            else
            {
                doc = new DataNode(root, null);
                readInto(p, doc, status);
            }
            // Any token after the top value is a well-formedness error, reported with its location
            // by the handler below.
            if (p.nextToken() != null)
                throw new JsonProcessingException("Unexpected content after the document", p.getCurrentLocation())
                {
                };
            return doc;
        }
        catch (JsonProcessingException ex)
        {
            JsonLocation loc = ex.getLocation();
            StatusItemImpl item = status.addItem(4, StatusItemImpl.CODE_NOT_WELL_FORMED, ex, 1);
            // Jackson's line and column are 1-based.
            if (loc != null)
                item.setLocation(loc.getLineNr(), loc.getColumnNr(), systemId, null);
            return null;
        }
        catch (IOException ex)
        {
            status.addItem(4, StatusItemImpl.CODE_NOT_WELL_FORMED, ex, 1);
            return null;
        }
    }

    private static DataNode start(DataNode n, JsonParser p)
    {
        // Where the current token begins.
        JsonLocation loc = p.getTokenLocation();
        n._line = loc.getLineNr();
        n._column = loc.getColumnNr();
        n._offset = loc.getCharOffset();
        return n;
    }

    private static void end(DataNode n, JsonParser p)
    {
        // Taken after the value's last token, so it marks the position just past the value.
        JsonLocation loc = p.getCurrentLocation();
        n._endLine = loc.getLineNr();
        n._endColumn = loc.getColumnNr();
        n._endOffset = loc.getCharOffset();
    }

    /** Reads the value at the current token into an element of info (several for an array). */
    private void readValue(JsonParser p, ElemInfo info, DataNode parent, ExecutionStatusInternal status)
        throws IOException
    {
        // Nested arrays are flattened: [[1,2],3] for element e gives three e nodes.
        if (p.currentToken() == JsonToken.START_ARRAY)
        {
            while (p.nextToken() != JsonToken.END_ARRAY)
                readValue(p, info, parent, status);
            return;
        }
        DataNode n = parent.add(new DataNode(info, null));
        readInto(p, n, status);
    }

    private void readInto(JsonParser p, DataNode n, ExecutionStatusInternal status) throws IOException
    {
        start(n, p);
        JsonToken t = p.currentToken();
        if (t == JsonToken.START_OBJECT)
        {
            // Runs until END_OBJECT; the nextToken after each key moves onto its value.
            while (p.nextToken() == JsonToken.FIELD_NAME)
            {
                String key = p.getCurrentName();
                p.nextToken();
                // An element of the key's name wins over an attribute of the same name.
                ElemInfo ci = n._info.getChild(key, false);
                if (ci == null)
                    ci = n._info.getChild(key, true);
                if (ci == null)
                    unknown(p, status, key);
                else
                    readValue(p, ci, n, status);
            }
        }
        else if (t == JsonToken.START_ARRAY)
        {
            unknown(p, status, n._name + "[]");
        }
        else if (t != JsonToken.VALUE_NULL)
        {
            // Scalars keep their JSON text, so true becomes "true"; a JSON null leaves _value
            // null.
            n._value = p.getText();
        }
        end(n, p);
    }

    private static void unknown(JsonParser p, ExecutionStatusInternal status, String name) throws IOException
    {
        JsonLocation loc = p.getTokenLocation();
        status.addItem(2, StatusItemImpl.CODE_UNKNOWN_ELEM, null, 1)
            .setLocation(loc.getLineNr(), loc.getColumnNr(), null, null)
            .addDescription(DescriptionItemImpl.REASON_NODE, name, null);
        // Skips the whole object or array so the parser stays in step; for a scalar it does
        // nothing.
        p.skipChildren();
    }

    @Override
    public TreeSerializer newSerializer(ElemInfo root, Properties props)
    {
        return new TreeSerializer(root, props)
        {
            @Override
            protected void write(DataNode doc, Writer w) throws IOException
            {
                JsonGenerator g = FACTORY.createGenerator(w);
                // Indented output gets Jackson's default pretty printer and a final newline.
                if (isIndent())
                    g.useDefaultPrettyPrinter();
                writeValue(g, doc);
                // The generator buffers, so it is flushed before the newline is written to w.
                g.flush();
                if (isIndent())
                    w.write('\n');
            }
        };
    }

    static void writeValue(JsonGenerator g, DataNode n) throws IOException
    {
        if (n._children.isEmpty())
        {
            // An empty node of a group element is written as {}, not as a scalar.
            boolean group = n._info != null && !n._info.isLeaf();
            if (group)
            {
                g.writeStartObject();
                g.writeEndObject();
            }
            else
                writeScalar(g, n);
            return;
        }
        // Members grouped by element (by name when not in the structure), in document order
        Map<Object, List<DataNode>> groups = new LinkedHashMap<>();
        if (n._info != null)
        {
            // Structure children come first in structure order, then nodes outside the structure,
            // grouped by element or by name in document order.
            for (ElemInfo ci : n._info._children)
            {
                List<DataNode> l = n.getChildren(ci);
                if (!l.isEmpty())
                    groups.put(ci, l);
            }
        }
        for (DataNode c : n._children)
            if (c._info == null || n._info == null || !n._info._children.contains(c._info))
                groups.computeIfAbsent(c._info != null ? c._info : c._name, k -> new ArrayList<>()).add(c);
        g.writeStartObject();
        for (List<DataNode> l : groups.values())
        {
            DataNode first = l.get(0);
            // A non-attribute structure element is an array exactly when it may repeat, even with
            // one node; attributes and unknown names become arrays only with several nodes. A
            // non-repeating element with two nodes writes only the first.
            boolean array = (first._info != null && !first._info._attribute) ? first._info.isRepeating() : l.size() > 1;
            // The key is the first node's name.
            g.writeFieldName(first._name);
            if (array)
            {
                g.writeStartArray();
                for (DataNode c : l)
                    writeValue(g, c);
                g.writeEndArray();
            }
            else
                writeValue(g, first);
        }
        g.writeEndObject();
    }

    private static void writeScalar(JsonGenerator g, DataNode n) throws IOException
    {
        String v = n._value;
        if (v == null)
        {
            g.writeNull();
            return;
        }
        int type = (n._info != null) ? n._info._type : ElemInfo.T_STRING;
        String t = v.trim();
        // Numbers are checked first: " 42 " is written as 42 in BigDecimal's form, while "abc" in
        // a numeric element falls through to a string. For booleans "1" is true and "0" false.
        if ((type == ElemInfo.T_INTEGER || type == ElemInfo.T_DECIMAL) && !t.isEmpty() && isValid(type, t))
            g.writeNumber(new BigDecimal(t).toString());
        else if (type == ElemInfo.T_BOOLEAN && isValid(type, t) && !t.isEmpty())
            g.writeBoolean(t.equals("true") || t.equals("1"));
        else
            g.writeString(v);
    }
}
