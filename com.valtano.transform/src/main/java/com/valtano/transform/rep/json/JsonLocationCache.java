package com.valtano.transform.rep.json;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Where the values of JSON documents are: one node per key path (array items count as
 * occurrences of their key), with the character positions of each occurrence's key and value.
 */
public class JsonLocationCache
{
    public static final String ROOT = "$";

    /** The occurrences of one key path. */
    public static class Node
    {
        protected final String            _name;
        protected final Node              _parent;
        protected final Map<String, Node> _children  = new LinkedHashMap<>();
        protected final List<String>      _positions = new ArrayList<>();
        protected final TreeSet<String>   _flags     = new TreeSet<>();
        protected JsonToken               _type;

        public Node(String name, Node parent)
        {
            _name = name;
            _parent = parent;
        }

        public String getName() { return _name; }
        public Node getParent() { return _parent; }
        public Collection<Node> getChildren() { return _children.values(); }
        public boolean hasChildren() { return !_children.isEmpty(); }

        /** The token of the first value (START_OBJECT, VALUE_STRING ...). */
        public JsonToken getType()
        {
            return _type;
        }

        /** "array" (values inside an array), "null" (a null value), "mixed" (values of several kinds). */
        public String getFlagsAsString()
        {
            return String.join(",", _flags);
        }

        /** Per occurrence "key a-b value c-d", character offsets in the document. */
        public String getKeyAndValuePositionsAsString()
        {
            return String.join("; ", _positions);
        }

        /** The element name the key is known by in XML when the key itself is not a valid XML name, else null. */
        public String getAlternativeName()
        {
            if (_parent == null || _name.isEmpty())
                return null;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < _name.length(); i++) {
                char c = _name.charAt(i);
                sb.append(i == 0 ? Character.isLetter(c) || c == '_' ? c : "_" + (Character.isLetterOrDigit(c) ? c : '_')
                    : Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' ? c : '_');
            }
            return sb.toString().equals(_name) ? null : sb.toString();
        }

        protected Node child(String name)
        {
            return _children.computeIfAbsent(name, n -> new Node(n, this));
        }
    }

    protected static final JsonFactory FACTORY = new JsonFactory();

    /** Adds the occurrences of document to the tree of root. */
    public static void record(Node root, Reader document) throws IOException
    {
        try (JsonParser p = FACTORY.createParser(document)) {
            if (p.nextToken() != null)
                value(p, root, "", false);
        }
    }

    /** Records the value at the current token (and its contents) as an occurrence of node. */
    protected static void value(JsonParser p, Node node, String keyPos, boolean inArray) throws IOException
    {
        JsonToken t = p.currentToken();
        if (t == JsonToken.START_ARRAY) {
            while (p.nextToken() != JsonToken.END_ARRAY)
                value(p, node, keyPos, true);
            return;
        }
        if (inArray)
            node._flags.add("array");
        if (t == JsonToken.VALUE_NULL)
            node._flags.add("null");
        else if (node._type == null)
            node._type = t;
        else if (node._type != t)
            node._flags.add("mixed");
        long start = p.getTokenLocation().getCharOffset();
        if (t == JsonToken.START_OBJECT) {
            while (p.nextToken() == JsonToken.FIELD_NAME) {
                long k = p.getTokenLocation().getCharOffset();
                Node c = node.child(p.getCurrentName());
                String kp = "key " + k + "-" + (k + p.getCurrentName().length() + 2) + " ";
                p.nextToken();
                value(p, c, kp, false);
            }
        }
        p.finishToken();
        node._positions.add(keyPos + "value " + start + "-" + p.getCurrentLocation().getCharOffset());
    }
}
