/*
 * Builds one structure from a sample XML file. The file is decoded with the chosen encoding and
 * parsed into a DOM, then the document element is walked recursively to grow a tree of ElemNodes.
 * doImport opens the root's occurrence before the walk and calls sampleFinish after it.
 * mergeElement passes each attribute, child element and text value to the inherited sampling
 * methods, along with a map of counts kept for the current parent occurrence. The finished root
 * becomes a structure with representation 172, and that representation gets the encoding the
 * sample was read with.
 */
package com.valtano.transform.rep.xml;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import com.valtano.transform.EditorApi;
import com.valtano.transform.Types;
import com.valtano.transform.importing.EncodingImporter;
import com.valtano.transform.importing.ImporterType;
import com.valtano.transform.importing.StructImporter;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

/**
 * "xmlSample": one structure with an XML representation, made from a sample document: its
 * elements and attributes, repetition and optionality from what the sample holds, leaf types
 * from the values.
 */
public class XmlSampleImporter extends StructImporter implements EncodingImporter
{
    public static final int REP_TYPE = 172;

    public XmlSampleImporter(ImporterType type, EditorApi editorApi)
    {
        super(type, editorApi);
    }

    protected void doImport(IProgressMonitor monitor) throws Exception
    {
        // Two units of work: one once parsing ends, one once the structure is made.
        monitor.beginTask(getType().getName(), 2);
        Document doc;
        try (InputStream in = new FileInputStream(getSourceFile())) {
            // Reading through a Reader decodes the bytes with _encoding rather than with any
            // encoding the XML prolog declares.
            InputSource src = new InputSource(new InputStreamReader(in, _encoding));
            // The system id gives the parser a base, the sample file's own location, for any
            // relative reference in the document.
            src.setSystemId(getSourceFile().toURI().toString());
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            // Namespace awareness makes getNamespaceURI return a value for attributes, which the
            // xsi check in mergeElement needs; the disallow-doctype feature makes any DOCTYPE fail
            // the parse.
            f.setNamespaceAware(true);
            f.setExpandEntityReferences(false);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            javax.xml.parsers.DocumentBuilder b = f.newDocumentBuilder();
            b.setErrorHandler(new DefaultHandler()); // errors are thrown, not printed
            doc = b.parse(src);
        }
        monitor.worked(1);
        Element top = doc.getDocumentElement();
        // The root takes the document element's tag as written, prefix included, and starts with
        // no data type until the sample supplies one.
        ElemNode root = newElem(null, top.getTagName(), E_ELEMENT, Types.NONE);
        // Order matters: the root's single occurrence is opened before mergeElement fills it, and
        // sampleFinish runs once, after the whole document is merged.
        sampleOccurrence(root);
        mergeElement(root, top);
        sampleFinish(root);
        StructNode struct = createStruct(getNodePath(), getNodeName(), root, REP_TYPE);
        // The XML representation that createStruct made for the structure records the encoding the
        // sample was decoded with.
        struct.getRepByType(REP_TYPE).setEncoding(_encoding);
        addSample(struct);
        nodeCreated(struct);
        monitor.worked(1);
    }

    /** Merges one occurrence of the XML element el into elem. */
    protected void mergeElement(ElemNode elem, Element el)
    {
        // counts belongs to this one occurrence of el. The same map goes to every sampleChild call
        // and then to sampleOccurrenceDone, so repetition is judged within each parent occurrence:
        // for <a><b/><b/></a>, both b children pass through a's single map.
        Map<ElemNode, Integer> counts = new HashMap<>();
        NamedNodeMap attrs = el.getAttributes();
        boolean hasAttrs = false;
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr)attrs.item(i);
            // Namespace declarations and XML Schema instance attributes such as xsi:type are
            // skipped as data and do not set hasAttrs.
            if (a.getName().startsWith("xmlns") || "http://www.w3.org/2001/XMLSchema-instance".equals(a.getNamespaceURI()))
                continue;
            hasAttrs = true;
            sampleValue(sampleChild(elem, a.getName(), E_ATTRIBUTE, counts), a.getValue());
        }
        // Text and CDATA pieces are joined before trimming, so text split by children or comments
        // becomes one value: <a>x<!--c-->y</a> gives "xy".
        StringBuilder text = new StringBuilder();
        boolean hasChildElems = false;
        for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                hasChildElems = true;
                ElemNode child = sampleChild(elem, ((Element)n).getTagName(), E_ELEMENT, counts);
                // Recursion depth follows the document depth. Each child element is sampled as a
                // child of elem, then merged as an occurrence of its own.
                mergeElement(child, (Element)n);
            }
            else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
                text.append(n.getNodeValue());
        }
        // Text that is only whitespace, such as indentation between child elements, counts as no
        // value.
        String value = text.toString().trim();
        if (!value.isEmpty()) {
            // a value beside attributes or child elements is a text child
            if (hasChildElems || hasAttrs)
                sampleValue(sampleChild(elem, "text", E_TEXT, counts), value);
            else
                sampleValue(elem, value);
        }
        // Closes this occurrence of elem with the counts gathered for its children.
        sampleOccurrenceDone(elem, counts);
    }
}
