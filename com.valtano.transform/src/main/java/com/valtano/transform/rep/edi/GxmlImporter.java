package com.valtano.transform.rep.edi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import com.valtano.transform.EditorApi;
import com.valtano.transform.Types;
import com.valtano.transform.importing.ImporterType;
import com.valtano.transform.importing.StructImporter;
import com.valtano.transform.rep.ncpdp.NcpdpRepNode;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;

/**
 * "ediGxml" and "ncpdpGxml": one structure per message of a guideline XML (GXML) description of
 * an EDI (X12, EDIFACT) or NCPDP standard. The root (attributes standard, version) holds message
 * elements (id, name); a message holds loop, segment, composite and element elements, each with
 * id, name, usage (M mandatory, O optional, C conditional, X excluded) and max (repeats, "&gt;1" or
 * "unbounded" for many); an element also has type (AN, ID, N0-N9, R, DT, TM, B) and min/max length
 * (minLength, maxLength) and may hold code elements (value, description). The EDI representation
 * the wizard shows gives the element naming (ids, or ids and names), whether codes are imported
 * (as the element's pattern) and whether excluded items are left out; it shows the EDI type and
 * delimiters of the guideline's standard, and the structures get the properties it holds.
 */
public class GxmlImporter extends StructImporter
{
    public static final int EDI_REP_TYPE = 171, NCPDP_REP_TYPE = 176;
    /** ElemNode EDI element types. */
    public static final int SEGMENT = 1, COMPOSITE = 2, DATA_ELEMENT = 3, LOOP = 4;

    protected RepNode       _rep;

    public GxmlImporter(ImporterType type, EditorApi editorApi)
    {
        super(type, editorApi);
    }

    protected int getRepType()
    {
        return "ncpdpGxml".equals(getType().getShortName()) ? NCPDP_REP_TYPE : EDI_REP_TYPE;
    }

    /** The representation the import gives (its import options are read from it). */
    public RepNode getRepNode()
    {
        if (_rep == null) {
            _rep = (RepNode)getRuntime().getType(getRepType()).createNode();
            _rep.setName(getRuntime().getType(getRepType()).getName());
        }
        return _rep;
    }

    public void wizardSetupDone()
    {
        super.wizardSetupDone();
        if (_wizard != null && getType().isAskRepProperties())
            _wizard.setRepNode(getRepNode());
    }

    /** The page shows the EDI type and delimiters of the guideline's standard. */
    public boolean sourceCommitted(InputSource source)
    {
        if (!super.sourceCommitted(source))
            return false;
        if (getRepNode() instanceof EdiRepNode) {
            try {
                boolean edifact = "EDIFACT".equalsIgnoreCase(top().getAttribute("standard"));
                EdiRepNode edi = (EdiRepNode)getRepNode();
                edi.setEdiType(edifact ? 1 : 2);
                edi.setSegmentDelim(edifact ? "'" : "~");
                edi.setElemDelim(edifact ? "+" : "*");
            }
            catch (Exception e) {
                showError(e.getMessage(), e);
                return false;
            }
        }
        return true;
    }

    /** The guideline's root element. */
    protected Element top() throws Exception
    {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        javax.xml.parsers.DocumentBuilder b = f.newDocumentBuilder();
        b.setErrorHandler(new DefaultHandler()); // errors are thrown, not printed
        return b.parse(new File(getSourceFile().getPath())).getDocumentElement();
    }

    protected void doImport(IProgressMonitor monitor) throws Exception
    {
        Element top = top();
        List<Element> messages = children(top, "message");
        if (messages.isEmpty())
            throw new ImportException("The guideline holds no message.");
        monitor.beginTask(getType().getName(), messages.size());
        for (Element msg : messages) {
            if (monitor.isCanceled())
                throw new OperationCanceledException();
            ElemNode root = newElem(null, top.getAttribute("standard") + "_" + name(msg), E_ELEMENT, Types.NONE);
            root.setGroupType(1);
            if (!msg.getAttribute("name").isEmpty())
                root.setDocumentation(msg.getAttribute("name"));
            items(root, msg);
            StructNode struct = createStruct(getNodePath(), msg.getAttribute("id"), root, getRepType());
            RepNode rep = struct.getRepByType(getRepType());
            com.valtano.transform.rep.csv.CsvImporter.copyProperties(getRepNode(), rep); // the page's properties
            if (!(rep instanceof EdiRepNode) && !top.getAttribute("version").isEmpty())
                ((NcpdpRepNode)rep).setVersion(top.getAttribute("version"));
            nodeCreated(struct);
            monitor.worked(1);
        }
    }

    /** Adds the loops, segments, composites and elements of parent's GXML element el. */
    protected void items(ElemNode parent, Element el)
    {
        boolean ignoreExcluded = getRepNode() instanceof EdiRepNode && ((EdiRepNode)getRepNode()).isIgnoreExcluded();
        for (Element c : children(el, null)) {
            int kind = List.of("segment", "composite", "element", "loop").indexOf(c.getLocalName() != null ? c.getLocalName() : c.getTagName()) + 1;
            if (kind == 0 || ("X".equals(c.getAttribute("usage")) && ignoreExcluded))
                continue;
            String name = name(c);
            if (name.matches("\\d.*")) // no XML name (EDIFACT 0001): standard_id, as the roots
                name = el.getOwnerDocument().getDocumentElement().getAttribute("standard") + "_" + name;
            ElemNode e = newElem(parent, name, E_ELEMENT, kind == DATA_ELEMENT ? dataType(c.getAttribute("type")) : Types.NONE);
            e.setEdiElemType(kind);
            e.setEdiElemRef(c.getAttribute("id"));
            e.setOccurMinTimes("M".equals(c.getAttribute("usage")) ? 1 : 0);
            String max = c.getAttribute("max");
            e.setOccurMaxTimes(max.isEmpty() ? 1 : max.equals(">1") || max.equals("unbounded") ? -1 : Integer.parseInt(max));
            if (!c.getAttribute("name").isEmpty())
                e.setDocumentation(c.getAttribute("name"));
            if (kind == DATA_ELEMENT) {
                if (!c.getAttribute("minLength").isEmpty())
                    e.setMinSize(Integer.parseInt(c.getAttribute("minLength")));
                if (!c.getAttribute("maxLength").isEmpty())
                    e.setMaxSize(Integer.parseInt(c.getAttribute("maxLength")));
                String t = c.getAttribute("type");
                if (t.matches("N[1-9]"))
                    e.setDecimalPositions(t.charAt(1) - '0');
                codes(e, c);
            }
            else {
                e.setGroupType(1);
                items(e, c);
            }
        }
    }

    /** With codes imported, the element's values are limited to its code values. */
    protected void codes(ElemNode e, Element c)
    {
        if (!(getRepNode() instanceof EdiRepNode) || !((EdiRepNode)getRepNode()).isImportCodes())
            return;
        List<String> values = new ArrayList<>();
        for (Element code : children(c, "code"))
            values.add(java.util.regex.Pattern.quote(code.getAttribute("value")));
        if (!values.isEmpty())
            e.setPattern(String.join("|", values));
    }

    /** The element name: the id, or with "identifiers and names" naming the id and the name. */
    protected String name(Element c)
    {
        String id = c.getAttribute("id");
        boolean withNames = getRepNode() instanceof EdiRepNode && ((EdiRepNode)getRepNode()).getEdiXmlType() == 1;
        if (!withNames || c.getAttribute("name").isEmpty())
            return id;
        StringBuilder sb = new StringBuilder(id).append('_');
        for (String w : c.getAttribute("name").split("[^A-Za-z0-9]+"))
            if (!w.isEmpty())
                sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1).toLowerCase());
        return sb.toString();
    }

    /** The data type of an EDI element type. */
    public static int dataType(String type)
    {
        switch (type) {
        case "N0":
            return Types.LONG;
        case "R":
            return Types.DECIMAL;
        case "DT":
            return Types.DATE;
        case "TM":
            return Types.TIME;
        case "B":
            return Types.BINARY;
        default:
            return type.matches("N[1-9]") ? Types.DECIMAL : Types.STRING;
        }
    }

    protected static List<Element> children(Element e, String name)
    {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (name == null || name.equals(((Element)n).getTagName())))
                list.add((Element)n);
        return list;
    }
}
