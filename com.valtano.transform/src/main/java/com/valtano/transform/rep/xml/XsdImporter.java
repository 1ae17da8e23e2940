/*
 * Turns XML schemas into structures: the source file, or every .xsd file in a source folder, read
 * either as a schema or as a WSDL whose types element holds schemas. Loading comes first and
 * finishes completely. load parses each document, and addSchema records every named global
 * component in _globals under a "{namespace}name" key, records each schema's target namespace and
 * prefixes, and then follows includes, imports and redefines. doImport then expands each global
 * element, plus each named complex type when not optimized, into an ElemNode tree through
 * buildElement, complexType, content and typeRef, which share a stack of keys to stop recursion.
 * qualify attaches namespaces to nodes, creating the namespace container the first time one is
 * needed, and doImport saves or announces that container at the end.
 */
package com.valtano.transform.rep.xml;

import java.io.File;
import java.net.URI;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.talend.transform.parser.xsd.XsdFolderHandlerType;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import com.valtano.transform.EditorApi;
import com.valtano.transform.Types;
import com.valtano.transform.importing.ImporterType;
import com.valtano.transform.importing.StructImporter;
import com.valtano.transform.namespacecontainer.NamespaceContainerNode;
import com.valtano.transform.namespacecontainer.NamespaceNode;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

/**
 * "xsd" and "wsdl": one structure with an XML representation per global element of the schemas
 * (the file, the schemas it includes and imports, or those in a WSDL's types), and, unless
 * optimized, per named complex type; folders per namespace as the folder handler type says.
 */
public class XsdImporter extends StructImporter
{
    public static final String  XSD_NS   = "http://www.w3.org/2001/XMLSchema";
    public static final int     REP_TYPE = 172;

    /**
     * By default, folders come from the namespace prefix.
     */
    protected XsdFolderHandlerType _folderHandlerType = XsdFolderHandlerType.PREFIX;
    /**
     * When true, named complex types get no structures of their own, only global elements do.
     */
    protected boolean              _optimized         = true;
    /**
     * Compared with the name attribute only, so a name is skipped in every namespace.
     */
    protected List<String>         _ignoreTypes       = new ArrayList<>();

    /** Global components by "{namespace}name", per kind ("element", "complexType", ...). */
    protected final Map<String, Map<String, Element>> _globals   = new HashMap<>();
    /** Target namespace of each loaded schema element (chameleon includes take the includer's). */
    protected final Map<Element, String>            _schemaTns = new HashMap<>();
    /**
     * Keys of the form "uri|tns". A file may be loaded again under a different chameleon namespace
     * but never twice with the same one, which also ends include cycles.
     */
    protected final Set<String>                     _loaded    = new HashSet<>();
    /** The first prefix declared for each namespace in the schema documents. */
    protected final Map<String, String>             _prefixes  = new HashMap<>();
    /** The namespaces of the imported structures (Namespaces/<source name>), made on first use. */
    protected NamespaceContainerNode                _namespaces;

    public XsdImporter(ImporterType type, EditorApi editorApi)
    {
        super(type, editorApi);
    }

    public void setFolderHandlerType(XsdFolderHandlerType type)
    {
        _folderHandlerType = type;
    }

    public void setOptimized(boolean optimized)
    {
        _optimized = optimized;
    }

    public void setIgnoreTypes(List<String> ignoreTypes)
    {
        _ignoreTypes = ignoreTypes;
    }

    protected void doImport(IProgressMonitor monitor) throws Exception
    {
        File src = getSourceFile();
        // Only the folder's direct .xsd files are read, with the extension matched
        // case-insensitively; a single source file is read whatever its extension.
        File[] files = src.isDirectory() ? src.listFiles((d, n) -> n.toLowerCase().endsWith(".xsd")) : new File[] { src };
        for (File f : files)
            load(f.toURI(), null);
        // Elements come before types, so when an element and a complex type share a name and
        // folder, the element keeps the plain name.
        Map<String, Element> elems = _globals.getOrDefault("element", new LinkedHashMap<>());
        Map<String, Element> types = _optimized ? new LinkedHashMap<>()
            : _globals.getOrDefault("complexType", new LinkedHashMap<>());
        // One unit of work for each component to build; ignored ones count too, but are never
        // marked as worked.
        monitor.beginTask(getType().getName(), elems.size() + types.size());
        Set<String> made = new HashSet<>();
        for (Map<String, Element> comps : List.of(elems, types)) {
            for (Map.Entry<String, Element> e : comps.entrySet()) {
                if (monitor.isCanceled())
                    throw new OperationCanceledException();
                Element decl = e.getValue();
                String name = decl.getAttribute("name");
                // Names are matched without namespace, against the local name attribute.
                if (_ignoreTypes.contains(name))
                    continue;
                ElemNode root;
                if (comps == elems)
                    root = buildElement(null, decl, new ArrayDeque<>());
                else {
                    root = newElem(null, name, E_ELEMENT, Types.NONE);
                    // The stack is seeded with the type's own key, so a type that refers to itself
                    // is not expanded again inside itself.
                    complexType(root, decl, new ArrayDeque<>(List.of(e.getKey())));
                }
                // A structure's root occurs exactly once, whatever buildElement set from the
                // declaration.
                root.setOccurMinTimes(1);
                root.setOccurMaxTimes(1);
                IPath folder = getNodePath();
                // The namespace from the key; a schema without a target namespace gives "" here.
                String ns = namespaceOf(e.getKey());
                // The folder handler type turns the namespace and its first declared prefix, which
                // may be null, into folder segments under the import path.
                for (String f : _folderHandlerType.getFolders(ns, _prefixes.get(ns)))
                    folder = folder.append(f);
                // made records only the plain paths. For element Order and complexType Order in
                // the same folder, the element becomes Order and the type Order_type.
                String structName = made.add(folder.append(name).toString()) ? name : name + "_type";
                StructNode struct = createStruct(folder, structName, root, REP_TYPE);
                nodeCreated(struct);
                monitor.worked(1);
            }
        }
        // _namespaces stays null when no node was qualified, and then nothing is saved or created.
        if (_namespaces != null && _namespaces.getResource().exists())
            _namespaces.doSave(0); // an earlier import's container, with the new namespaces added
        else if (_namespaces != null)
            nodeCreated(_namespaces);
        // Also raised when every global name was ignored.
        if (made.isEmpty())
            addProblem(IStatus.ERROR, "No global element or type to import was found.");
    }

    // ---- loading

    /** Reads the schema (or the schemas of the WSDL) at uri; tns set: included into that namespace. */
    protected void load(URI uri, String tns) throws Exception
    {
        // Returns quietly if the same file was already read with the same chameleon namespace.
        if (!_loaded.add(uri + "|" + tns))
            return;
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        javax.xml.parsers.DocumentBuilder b = f.newDocumentBuilder();
        b.setErrorHandler(new DefaultHandler()); // errors are thrown, not printed
        // Parsing by URI string lets the parser resolve the document's own relative references.
        Document doc = b.parse(uri.toString());
        Element top = doc.getDocumentElement();
        // A plain schema takes the chameleon namespace it was given. A WSDL's schemas come from
        // children named types in any namespace, and get no chameleon namespace.
        if (isXsd(top, "schema"))
            addSchema(top, uri, tns);
        else {
            for (Element types : children(top, null, "types"))
                for (Element schema : children(types, XSD_NS, "schema"))
                    addSchema(schema, uri, null);
        }
        // _schemaTns gathers entries from every load, so this fails only while no schema at all
        // has been recorded: the first document read that holds no schema throws, but a later one
        // does not.
        if (_schemaTns.isEmpty())
            throw new ImportException(uri + " holds no XML schema.");
    }

    protected void addSchema(Element schema, URI base, String chameleonTns) throws Exception
    {
        // A chameleon schema, one without targetNamespace, takes the namespace of the schema that
        // included it. Example: an included file with no targetNamespace, included from a schema
        // for urn:a, declares its components in urn:a.
        String tns = schema.hasAttribute("targetNamespace") ? schema.getAttribute("targetNamespace") : chameleonTns;
        _schemaTns.put(schema, tns);
        // Walks from the schema up through its ancestors, so prefixes declared on a WSDL's
        // definitions element are found as well. A plain xmlns declaration has no prefix and is
        // not recorded. putIfAbsent keeps the first prefix seen for each namespace.
        for (Element e = schema; e != null; e = e.getParentNode() instanceof Element ? (Element)e.getParentNode() : null) {
            for (int i = 0; i < e.getAttributes().getLength(); i++) {
                Node a = e.getAttributes().item(i);
                if ("xmlns".equals(a.getPrefix()))
                    _prefixes.putIfAbsent(a.getNodeValue(), a.getLocalName());
            }
        }
        List<Object[]> refs = new ArrayList<>();
        for (Element c : children(schema, XSD_NS, null)) {
            String kind = c.getLocalName();
            // The first declaration of a kind and name wins, across all files loaded.
            if (c.hasAttribute("name"))
                _globals.computeIfAbsent(kind, k -> new LinkedHashMap<>()).putIfAbsent(key(tns, c.getAttribute("name")), c);
            else if ((kind.equals("include") || kind.equals("import") || kind.equals("redefine"))
                && c.hasAttribute("schemaLocation")) {
                // schemaLocation is resolved against the URI of the document that holds it.
                URI loc = base.resolve(c.getAttribute("schemaLocation"));
                if (!"file".equals(loc.getScheme()))
                    addProblem(IStatus.WARNING, "Schema " + loc + " was not loaded: only local files are read.");
                else
                    refs.add(new Object[] { loc, kind.equals("import") ? null : tns });
            }
        }
        // Referenced documents are loaded only after all of this schema's own components are
        // recorded.
        for (Object[] ref : refs)
            load((URI)ref[0], (String)ref[1]);
    }

    // ---- building

    protected ElemNode buildElement(ElemNode parent, Element decl, Deque<String> stack)
    {
        // With ref, the name, type and documentation come from the global declaration, while
        // occurrences come from decl, the reference itself.
        Element target = decl;
        if (decl.hasAttribute("ref")) {
            target = find("element", decl, decl.getAttribute("ref"));
            if (target == null) {
                addProblem(IStatus.WARNING, "Element " + decl.getAttribute("ref") + " is not defined.");
                // Nothing is added to parent in this case; callers ignore the return value.
                return null;
            }
        }
        // Created under parent, so content can later reach it through parent's children.
        ElemNode elem = newElem(parent, target.getAttribute("name"), E_ELEMENT, Types.NONE);
        qualify(elem, target, "elementFormDefault");
        setOccurs(elem, decl);
        documentation(elem, target);
        // The key names the declaration object by identity, so two local elements with the same
        // name stay distinct. If the same declaration is already being expanded higher up, the
        // node is kept but left empty.
        String refKey = "element " + target.getAttribute("name") + "@" + System.identityHashCode(target);
        if (stack.contains(refKey))
            return elem;
        stack.push(refKey);
        // The type attribute goes first, then an inline complex type, then an inline simple type.
        // An element with none of these becomes a string.
        if (target.hasAttribute("type"))
            typeRef(elem, target, target.getAttribute("type"), stack);
        else if (child(target, "complexType") != null)
            complexType(elem, child(target, "complexType"), stack);
        else if (child(target, "simpleType") != null)
            elem.setDataType(simpleType(child(target, "simpleType")));
        else
            elem.setDataType(Types.STRING);
        stack.pop();
        return elem;
    }

    /** Gives elem the type named qname (as written in ctx). */
    protected void typeRef(ElemNode elem, Element ctx, String qname, Deque<String> stack)
    {
        // Built-in types: "xs:int" resolves to "{XSD_NS}int", and skipping the namespace and its
        // two braces leaves "int", which builtin maps to INTEGER.
        String key = resolve(ctx, qname);
        if (key.startsWith("{" + XSD_NS + "}")) {
            elem.setDataType(builtin(key.substring(XSD_NS.length() + 2)));
            return;
        }
        // A name that is both complex and simple is treated as complex.
        Element ct = _globals.getOrDefault("complexType", Map.of()).get(key);
        Element st = _globals.getOrDefault("simpleType", Map.of()).get(key);
        if (ct != null) {
            if (stack.contains(key))
                return; // recursive type: not expanded again
            stack.push(key);
            complexType(elem, ct, stack);
            stack.pop();
        }
        else if (st != null)
            elem.setDataType(simpleType(st));
        else {
            // An unknown type is not fatal: the node becomes a string and a warning records it.
            addProblem(IStatus.WARNING, "Type " + qname + " is not defined; " + elem.getName() + " is a string.");
            elem.setDataType(Types.STRING);
        }
    }

    protected void complexType(ElemNode elem, Element ct, Deque<String> stack)
    {
        // Under complexContent, only an extension pulls in the base type's content; a restriction
        // contributes only the particles it states itself. Under simpleContent, both an extension
        // and a restriction take the base type. The particles and attributes of the derivation
        // then follow.
        for (Element c : children(ct, XSD_NS, null)) {
            String k = c.getLocalName();
            if (k.equals("simpleContent") || k.equals("complexContent")) {
                for (Element d : children(c, XSD_NS, null)) {
                    if (d.getLocalName().equals("extension") && d.hasAttribute("base"))
                        typeRef(elem, d, d.getAttribute("base"), stack);
                    else if (k.equals("simpleContent") && d.hasAttribute("base"))
                        typeRef(elem, d, d.getAttribute("base"), stack);
                    for (Element p : children(d, XSD_NS, null))
                        content(elem, p, stack);
                }
            }
            else
                content(elem, c, stack);
        }
        // Example: simpleContent extending xs:decimal with an attribute cur leaves elem with
        // DECIMAL and one child. The value moves to a text child of type DECIMAL, and elem becomes
        // NONE.
        if (elem.getChildCount() > 0 && elem.getDataType() != Types.NONE) {
            // simple content beside attributes: the value is a text child
            newElem(elem, "text", E_TEXT, elem.getDataType());
            elem.setDataType(Types.NONE);
        }
    }

    /** Adds what c (a compositor, group, attribute ...) or its children declare. */
    protected void content(ElemNode elem, Element c, Deque<String> stack)
    {
        // Foreign elements, such as appinfo content in other namespaces, are ignored.
        if (!XSD_NS.equals(c.getNamespaceURI()))
            return;
        switch (c.getLocalName()) {
        case "sequence":
        case "choice":
        case "all":
            // Only the first compositor reached sets the group type: 1 for sequence, 3 for choice,
            // 4 for all. Nested compositors leave it alone.
            if (elem.getGroupType() == 0)
                elem.setGroupType(c.getLocalName().equals("sequence") ? 1 : c.getLocalName().equals("choice") ? 3 : 4);
            // Children added by this compositor, including any nested ones, start at index first.
            int first = elem.getChildCount();
            for (Element p : children(c, XSD_NS, null))
                content(elem, p, stack);
            // A choice's members become optional unless elem's group type is choice. Example: a
            // choice nested inside a sequence sets minOccurs 0 on the children it adds, overriding
            // what setOccurs gave them.
            boolean optional = "0".equals(c.getAttribute("minOccurs"))
                || (c.getLocalName().equals("choice") && elem.getGroupType() != 3);
            // A compositor with maxOccurs above 1, or unbounded, makes every child it added repeat
            // without limit (-1).
            boolean many = isMany(c);
            for (int i = first; i < elem.getChildCount(); i++) {
                ElemNode ch = (ElemNode)elem.getChildAt(i);
                if (optional)
                    ch.setOccurMinTimes(0);
                if (many)
                    ch.setOccurMaxTimes(-1);
            }
            break;
        case "element":
            buildElement(elem, c, stack);
            break;
        case "group":
        case "attributeGroup":
            // A group or attributeGroup reference resolves to the global definition; an inline one
            // is expanded as it stands. The identity key on the stack stops groups that contain
            // themselves.
            Element def = c.hasAttribute("ref") ? find(c.getLocalName(), c, c.getAttribute("ref")) : c;
            if (def != null && !stack.contains("group " + System.identityHashCode(def))) {
                stack.push("group " + System.identityHashCode(def));
                for (Element p : children(def, XSD_NS, null))
                    content(elem, p, stack);
                stack.pop();
            }
            break;
        case "attribute":
            Element a = c.hasAttribute("ref") ? find("attribute", c, c.getAttribute("ref")) : c;
            // Prohibited attributes and unresolved references add nothing, and no warning is
            // given.
            if (a == null || "prohibited".equals(c.getAttribute("use")))
                break;
            // Attributes default to string. use is read from c, the reference, not from the global
            // declaration.
            ElemNode attr = newElem(elem, a.getAttribute("name"), E_ATTRIBUTE, Types.STRING);
            // A global attribute, whose parent is the schema, is always qualified; a local one
            // only under form or attributeFormDefault qualified.
            qualify(attr, a, "attributeFormDefault");
            attr.setOccurMinTimes("required".equals(c.getAttribute("use")) ? 1 : 0);
            documentation(attr, a);
            if (a.hasAttribute("type"))
                typeRef(attr, a, a.getAttribute("type"), stack);
            else if (child(a, "simpleType") != null)
                attr.setDataType(simpleType(child(a, "simpleType")));
            break;
        case "any":
            // A wildcard becomes a single node named any that keeps the wildcard's occurrences.
            ElemNode any = newElem(elem, "any", E_ANY, Types.NONE);
            setOccurs(any, c);
            break;
        default:
        }
    }

    /** The data type of a simple type: that of its restriction base; lists and unions are strings. */
    protected int simpleType(Element st)
    {
        // Only a restriction carries a type here; a list or union has none and gives a string.
        Element r = child(st, "restriction");
        if (r == null)
            return Types.STRING;
        // A chain of named restrictions is followed down to a built-in type. The base != st check
        // stops a type that restricts itself directly.
        if (r.hasAttribute("base")) {
            String key = resolve(r, r.getAttribute("base"));
            if (key.startsWith("{" + XSD_NS + "}"))
                return builtin(key.substring(XSD_NS.length() + 2));
            Element base = _globals.getOrDefault("simpleType", Map.of()).get(key);
            return base != null && base != st ? simpleType(base) : Types.STRING;
        }
        // With no base, the restriction's inline simple type decides.
        return child(r, "simpleType") != null ? simpleType(child(r, "simpleType")) : Types.STRING;
    }

    /** The data type of a built-in XML schema type. */
    public static int builtin(String name)
    {
        // Unlisted names, such as string, token, duration or QName, give STRING. unsignedInt maps
        // to LONG because its values exceed the int range.
        switch (name) {
        case "boolean":
            return Types.BOOLEAN;
        case "int": case "short": case "byte": case "unsignedShort": case "unsignedByte":
            return Types.INTEGER;
        case "long": case "integer": case "unsignedInt": case "nonNegativeInteger": case "positiveInteger":
        case "negativeInteger": case "nonPositiveInteger": case "unsignedLong":
            return Types.LONG;
        case "decimal":
            return Types.DECIMAL;
        case "float": case "double":
            return Types.DOUBLE;
        case "date":
            return Types.DATE;
        case "time":
            return Types.TIME;
        case "dateTime":
            return Types.DATETIME;
        case "base64Binary": case "hexBinary":
            return Types.BINARY;
        default:
            return Types.STRING;
        }
    }

    protected void setOccurs(ElemNode elem, Element decl)
    {
        // Absent attributes leave whatever newElem set. A value other than a number or "unbounded"
        // throws NumberFormatException.
        if (decl.hasAttribute("minOccurs"))
            elem.setOccurMinTimes(Integer.parseInt(decl.getAttribute("minOccurs").trim()));
        if (decl.hasAttribute("maxOccurs")) {
            String max = decl.getAttribute("maxOccurs").trim();
            elem.setOccurMaxTimes(max.equals("unbounded") ? -1 : Integer.parseInt(max));
        }
    }

    protected static boolean isMany(Element decl)
    {
        // An absent attribute reads as "", so the result is false, as it is for maxOccurs="1".
        String max = decl.getAttribute("maxOccurs");
        return max.equals("unbounded") || (!max.isEmpty() && Integer.parseInt(max) > 1);
    }

    protected void documentation(ElemNode elem, Element decl)
    {
        // Only the first annotation and its first documentation element are read; blank text sets
        // nothing.
        Element ann = child(decl, "annotation");
        Element doc = ann == null ? null : child(ann, "documentation");
        if (doc != null && !doc.getTextContent().trim().isEmpty())
            elem.setDocumentation(doc.getTextContent().trim());
    }

    // ---- names

    protected static String key(String ns, String name)
    {
        // A null namespace and an empty one give the same key: key(null, "a") is "{}a".
        return "{" + (ns == null ? "" : ns) + "}" + name;
    }

    /** Gives elem the target namespace of decl when decl is global or qualified (its form, else the schema's formDefault). */
    protected void qualify(ElemNode elem, Element decl, String formDefault)
    {
        // Climbs from decl to the enclosing schema element recorded by addSchema.
        Node schema = decl;
        while (schema != null && !_schemaTns.containsKey(schema))
            schema = schema.getParentNode();
        String tns = schema == null ? null : _schemaTns.get(schema);
        // An explicit form attribute wins over the schema's default, such as elementFormDefault.
        String form = decl.hasAttribute("form") ? decl.getAttribute("form") : ((Element)schema).getAttribute(formDefault);
        // Nothing is done when there is no target namespace. Otherwise global declarations are
        // always qualified, and local ones only when form resolves to qualified.
        if (tns == null || tns.isEmpty() || decl.getParentNode() != schema && !"qualified".equals(form))
            return;
        if (_namespaces == null) {
            // The container lives in the Namespaces folder under the path's first segment and is
            // named after the source file without its last extension, so orders.xsd gives orders.
            // An existing container at that path is reused.
            IPath folder = getNodePath().uptoSegment(1).append("Namespaces");
            String name = getSourceFile().getName().replaceFirst("\\.[^.]*$", "");
            Object old = getRuntime().findMainNodeFullPath(folder.append(name).toString());
            _namespaces = (NamespaceContainerNode)(old instanceof NamespaceContainerNode ? old : createMainNode(220, folder, name));
        }
        NamespaceNode ns = _namespaces.findNamespaceByUri(tns);
        if (ns == null) {
            String prefix = _prefixes.get(tns);
            // The schema's own prefix is used when known; otherwise one is made up from the count:
            // with two namespaces present, the new one is ns3, and it is marked as made up.
            ns = _namespaces.addNamespace(prefix != null ? prefix : "ns" + (_namespaces.getNamespaceRoot().getChildCount() + 1), tns);
            ns.setMadeUp(prefix == null);
        }
        elem.setNamespaceNode(ns);
    }

    /** "{namespace}local" of a QName written in ctx. */
    protected String resolve(Element ctx, String qname)
    {
        int colon = qname.indexOf(':');
        // The prefix is looked up in ctx's DOM scope; an unprefixed name uses the default
        // namespace in scope. Example: "tns:Addr" with tns bound to urn:a gives "{urn:a}Addr".
        String ns = ctx.lookupNamespaceURI(colon < 0 ? null : qname.substring(0, colon));
        // With no binding in scope, the enclosing schema's target namespace is used, which also
        // covers chameleon schemas.
        if (ns == null) {
            Node n = ctx;
            while (n != null && !_schemaTns.containsKey(n))
                n = n.getParentNode();
            ns = n == null ? null : _schemaTns.get(n);
        }
        return key(ns, qname.substring(colon + 1));
    }

    protected Element find(String kind, Element ctx, String qname)
    {
        // null when nothing of that kind has that name.
        return _globals.getOrDefault(kind, Map.of()).get(resolve(ctx, qname));
    }

    protected static String namespaceOf(String key)
    {
        // "{urn:a}Addr" gives "urn:a"; "{}x" gives "".
        return key.substring(1, key.indexOf('}'));
    }

    protected static boolean isXsd(Element e, String local)
    {
        return XSD_NS.equals(e.getNamespaceURI()) && local.equals(e.getLocalName());
    }

    protected static Element child(Element e, String local)
    {
        List<Element> l = children(e, XSD_NS, local);
        return l.isEmpty() ? null : l.get(0);
    }

    /** The child elements of e in namespace ns (null: any) named local (null: any). */
    protected static List<Element> children(Element e, String ns, String local)
    {
        // Direct children only, in document order.
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (ns == null || ns.equals(n.getNamespaceURI()))
                && (local == null || local.equals(n.getLocalName())))
                list.add((Element)n);
        }
        return list;
    }
}
