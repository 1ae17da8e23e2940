/*
 * Turns a node tree into UTF-8 XML bytes and back, and copies a tree by making that round trip.
 * Writing goes toBytes → write, which adds the type attribute and then hands the element to the
 * node's own writeXml; reading goes read(stream) → read(element), which looks the type number up
 * in the runtime, creates a node of that type and hands the element to its readXml.
 * writeProperties and readProperties are the bean-property helpers used for this, and they recurse
 * into children through write and read. simpleProperties and isSimple choose which properties take
 * part, and convert turns attribute text back into a property value.
 */
package com.valtano.base;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Method;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.InputSource;

/**
 * The file form of a node tree: one element {@code <node type="N">} per node, its simple bean
 * properties (String, primitives, enums with both getter and setter) as attributes, its children
 * as nested elements. Node classes with other state override BaseNodeImpl.writeXml/readXml.
 */
public class NodeXml
{
    /**
     * The element name used for each node; readProperties only treats child elements with this
     * name as nodes.
     */
    public static final String NODE = "node";
    public static final String TYPE = "type";

    /**
     * Any failure while building or serializing the document comes out as an unchecked
     * IllegalStateException naming the node.
     */
    public static byte[] toBytes(BaseNode node)
    {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            doc.appendChild(write(doc, node));
            Transformer t = TransformerFactory.newInstance().newTransformer();
            // Indenting adds whitespace text between elements, which does no harm on reading
            // because readProperties skips every child that is not a node element.
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            t.transform(new DOMSource(doc), new StreamResult(out));
            return out.toByteArray();
        }
        catch (Exception e) {
            throw new IllegalStateException("Cannot write " + node, e);
        }
    }

    /** Reads a node tree; the types come from runtime. */
    public static BaseNode read(InputStream in, AppRuntime runtime) throws Exception
    {
        // The entity resolver installed below answers every external reference with an empty
        // document.
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // a DTD or external entity named in the file is not read
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        Document doc = builder.parse(in);
        return read(doc.getDocumentElement(), runtime);
    }

    /** A detached deep copy of node. */
    public static BaseNode copy(BaseNode node)
    {
        try {
            // The copy is built from freshly created nodes of the same types, so nothing but
            // property values is shared with the original.
            return read(new ByteArrayInputStream(toBytes(node)), node.getRuntime());
        }
        catch (Exception e) {
            throw new IllegalStateException("Cannot copy " + node, e);
        }
    }

    /**
     * The cast means only BaseNodeImpl nodes can be written; any other BaseNode fails with
     * ClassCastException.
     */
    static Element write(Document doc, BaseNode node)
    {
        Element el = doc.createElement(NODE);
        el.setAttribute(TYPE, Integer.toString(node.getTypeNumber()));
        ((BaseNodeImpl)node).writeXml(el);
        return el;
    }

    static BaseNode read(Element el, AppRuntime runtime)
    {
        // For example type="7" is parsed to 7 and looked up with runtime.getType(7); a missing or
        // non-numeric attribute throws NumberFormatException.
        int typeNumber = Integer.parseInt(el.getAttribute(TYPE));
        BaseTypeNode type = runtime.getType(typeNumber);
        if (type == null)
            throw new IllegalArgumentException("Unknown node type " + typeNumber);
        BaseNodeImpl node = (BaseNodeImpl)type.createNode();
        node.readXml(el);
        return node;
    }

    /** Writes the simple bean properties of node as attributes, and its children. */
    static void writeProperties(Element el, BaseNodeImpl node)
    {
        for (PropertyDescriptor pd : simpleProperties(node.getClass())) {
            try {
                // Null values are not written, so reading leaves such a property at whatever value
                // the freshly created node has.
                Object value = pd.getReadMethod().invoke(node);
                if (value != null)
                    el.setAttribute(pd.getName(), value instanceof Enum ? ((Enum<?>)value).name() : value.toString());
            }
            catch (Exception e) {
                throw new IllegalStateException("Cannot read " + pd.getName() + " of " + node, e);
            }
        }
        // Children are written in index order, and readProperties appends them with addChild(-1,
        // …), so their order survives the round trip.
        for (int i = 0; i < node.getChildCount(); i++)
            el.appendChild(write(el.getOwnerDocument(), node.getChildAt(i)));
    }

    static void readProperties(Element el, BaseNodeImpl node)
    {
        NamedNodeMap attrs = el.getAttributes();
        // Attributes that match no simple property are ignored, and a property whose attribute is
        // missing keeps its current value.
        for (PropertyDescriptor pd : simpleProperties(node.getClass())) {
            Node attr = attrs.getNamedItem(pd.getName());
            if (attr == null)
                continue;
            try {
                pd.getWriteMethod().invoke(node, convert(attr.getNodeValue(), pd.getPropertyType()));
            }
            catch (Exception e) {
                throw new IllegalArgumentException("Bad value for " + pd.getName() + ": " + attr.getNodeValue(), e);
            }
        }
        for (Node c = el.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element && NODE.equals(c.getNodeName()))
                node.addChild(-1, (BaseNodeImpl)read((Element)c, node.getBaseTypeNode().getRuntime()));
        }
    }

    static PropertyDescriptor[] simpleProperties(Class<?> cls)
    {
        try {
            BeanInfo info = Introspector.getBeanInfo(cls);
            // A property counts only if it has both a getter and a setter and its type passes
            // isSimple; a read-only property is neither written nor read.
            return java.util.Arrays.stream(info.getPropertyDescriptors())
                .filter(pd -> pd.getReadMethod() != null && pd.getWriteMethod() != null
                              && isSimple(pd.getPropertyType()))
                .toArray(PropertyDescriptor[]::new);
        }
        catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean isSimple(Class<?> t)
    {
        return t.isPrimitive() || t == String.class || t.isEnum() || Number.class.isAssignableFrom(t)
               || t == Boolean.class || t == Character.class;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    static Object convert(String s, Class<?> t) throws Exception
    {
        // Enums are read back with Enum.valueOf, which matches name(); that is why writeProperties
        // writes name() rather than toString().
        if (t == String.class)
            return s;
        if (t.isEnum())
            return Enum.valueOf((Class<Enum>)t, s);
        // An empty attribute for a char property throws StringIndexOutOfBoundsException, which
        // readProperties wraps in an IllegalArgumentException.
        if (t == char.class || t == Character.class)
            return s.charAt(0);
        // Primitive types are mapped to their wrapper classes so that the static valueOf(String)
        // can be found; for example an int attribute "3" becomes Integer.valueOf("3").
        // Boolean.valueOf gives false for any text other than "true" in any case.
        if (t == int.class)
            t = Integer.class;
        else if (t == long.class)
            t = Long.class;
        else if (t == boolean.class)
            t = Boolean.class;
        else if (t == double.class)
            t = Double.class;
        else if (t == float.class)
            t = Float.class;
        else if (t == short.class)
            t = Short.class;
        else if (t == byte.class)
            t = Byte.class;
        Method valueOf = t.getMethod("valueOf", String.class);
        return valueOf.invoke(null, s);
    }
}
