/*
 * Each read and each writer gets a fresh DocFormat from the subclass's createFormat, with the
 * encoding set to the node's encoding or UTF-8. That format is handed an ElemInfo tree built by
 * buildInfo from the structure element, with the representation's row element set as the tree's
 * record. buildInfo copies occurrence, type, namespace, delimiter, size and EDI settings of every
 * data element into ElemInfo, and it stops at recursion. The static helpers setupWriter and
 * getResultLength attach a TreeSerializer to a StreamResult and later measure how much it wrote.
 */
package com.valtano.transform.runtime.rep;

import com.valtano.base.AppRuntime;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.namespacecontainer.NamespaceContainerNode;
import com.valtano.transform.namespacecontainer.NamespaceNode;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.MapExecutionContextInternal;
import com.valtano.transform.runtime.RuntimeElemNode;
import com.valtano.transform.runtime.func.IoRuntime;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;
import com.valtano.util.Serializer;
import com.valtano.util.TeeOutputStream;
import com.valtano.util.TeeWriter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;

/**
 * A representation runtime over a DocFormat configured from the representation node (or from
 * the defaults when made by name).
 */
public abstract class RepRuntimeImpl implements RepRuntime
{
    protected final AppRuntime _runtime;
    /**
     * Null when the runtime was made by name, and every use below checks for that case.
     */
    protected final RepNode    _repNode;
    protected final int        _typeNumber;

    protected RepRuntimeImpl(AppRuntime runtime, RepNode repNode, int typeNumber)
    {
        _runtime = runtime;
        _repNode = repNode;
        _typeNumber = typeNumber;
    }

    /** A new format set up from the representation's properties. */
    protected abstract DocFormat createFormat();

    public RepNode getRepNode()
    {
        return _repNode;
    }

    public BaseTypeNode getRepType()
    {
        return _runtime.getType(_typeNumber);
    }

    public String getEncoding()
    {
        // A missing node, a null encoding and an empty encoding all fall back to UTF-8.
        String enc = (_repNode != null) ? _repNode.getEncoding() : null;
        return (enc == null || enc.isEmpty()) ? "UTF-8" : enc;
    }

    protected DocFormat format()
    {
        // A new format is made on every call, so state that one document sets on its format does
        // not reach another read or writer.
        DocFormat f = createFormat();
        f.setEncoding(getEncoding());
        return f;
    }

    public DataNode read(InputStream in, String systemId, ElemInfo root, ExecutionStatusInternal status)
    {
        // setRecord changes root in place before the format sees it. A null root passes through
        // unchanged.
        return format().read(in, systemId, setRecord(root), status);
    }

    /** Makes the row element of the representation the record of root. */
    protected ElemInfo setRecord(ElemInfo root)
    {
        // If there is no row element, the root's existing _record is left as it is.
        ElemNode row = (_repNode != null && root != null) ? _repNode.getRowElem() : null;
        if (row != null)
            root._record = root.find(row);
        return root;
    }

    public Serializer getWriter(Properties props, MapExecutionContextInternal ec, IoRuntime io, RuntimeElemNode rootElem)
    {
        return newWriter(props, ec, rootElem);
    }

    /** A serializer for the document of root (a structure or map element). */
    public TreeSerializer newWriter(Properties props, MapExecutionContextInternal ec, BaseNode root)
    {
        // An empty Properties stands in for null so that the getProperty lookup below needs no
        // null check.
        Properties p = (props != null) ? props : new Properties();
        // A map element is first turned into its structure element, then into an ElemInfo tree
        // with its record set. A node of any other kind gives a null tree.
        TreeSerializer s = format().newSerializer(setRecord(buildInfo(toElemNode(root))), p);
        // An encoding given in the output properties wins over the representation's own. Without
        // one, the encoding from getEncoding is used, which is UTF-8 by default.
        s.setEncoding(p.getProperty(OutputKeys.ENCODING, getEncoding()));
        // Without an execution context, the serializer gets no status to report to.
        if (ec != null)
            s.setStatus(ec.getExecutionStatusInternal());
        return s;
    }

    public boolean isShowOutputStreamResult()
    {
        return true;
    }

    public List<NamespaceContainerNode> getNamespaceContainers()
    {
        List<NamespaceContainerNode> l = new ArrayList<>();
        StructNode struct = (_repNode != null) ? _repNode.getStructNode() : null;
        // With no node, no structure or no root element, the list stays empty.
        if (struct != null && struct.getRootElem() != null)
            addNamespaceContainers(struct.getRootElem(), l, new HashSet<>());
        return l;
    }

    private static void addNamespaceContainers(ElemNode e, List<NamespaceContainerNode> l, Set<ElemNode> seen)
    {
        // The seen set stops the walk at an element it has already visited, so shared or recursive
        // elements cannot loop forever.
        if (!seen.add(e))
            return;
        NamespaceNode ns = e.getNamespaceNode();
        // Each container is added once, in the order the depth-first walk first meets it.
        if (ns != null && ns.getNamespaceContainer() != null && !l.contains(ns.getNamespaceContainer()))
            l.add(ns.getNamespaceContainer());
        for (int i = 0; i < e.getReadOnlyChildCount(); i++)
            addNamespaceContainers((ElemNode)e.getReadOnlyChildAt(i), l, seen);
    }

    /** The structure element of a structure or map element. */
    public static ElemNode toElemNode(BaseNode elem)
    {
        // Any node that is neither a map element nor a structure element, and null too, gives
        // null, and buildInfo then returns null.
        if (elem instanceof MapElemNode)
            return ((MapElemNode)elem).getElemNode();
        return (elem instanceof ElemNode) ? (ElemNode)elem : null;
    }

    /** The runtime's view of a structure element and the elements below it. */
    public static ElemInfo buildInfo(ElemNode e)
    {
        return (e == null) ? null : buildInfo(e, new ArrayList<>());
    }

    private static ElemInfo buildInfo(ElemNode e, List<ElemNode> chain)
    {
        // The XPath name is preferred. The local name is used only when the XPath name is null or
        // empty.
        String name = (e.getXpathName() != null && !e.getXpathName().isEmpty()) ? e.getXpathName() : e.getLocalName();
        ElemInfo info = new ElemInfo(name);
        info._node = e;
        // Element type 1 becomes an attribute, which the segment formats skip when they list data
        // elements.
        info._attribute = e.getElemType() == 1;
        info._minOccurs = e.getOccurMinTimes();
        info._maxOccurs = e.getOccurMaxTimes();
        info._type = typeOf(e.getDataType());
        NamespaceNode ns = e.getNamespaceNode();
        if (ns != null && ns.getNamespaceUri() != null && !ns.getNamespaceUri().isEmpty())
        {
            info._namespaceUri = ns.getNamespaceUri();
            info._prefix = ns.getPrefix();
        }
        info._initiator = e.getDelimInitiator();
        info._terminator = e.getDelimTerminator();
        // -1 stands for no start offset whenever the element's offset is zero or negative.
        info._offset = (e.getStartOffset() > 0) ? e.getStartOffset() : -1;
        // A positive max size wins. Otherwise the min size is used, never below 0. For example,
        // max 0 and min 5 give 5, and max 0 with min -1 gives 0.
        info._length = (e.getMaxSize() > 0) ? e.getMaxSize() : Math.max(e.getMinSize(), 0);
        info._decimals = e.getDecimalPositions();
        info._minLength = Math.max(e.getMinSize(), 0);
        info._dataType = e.getDataType();
        info._dataFormat = e.getDataFormat();
        info._groupType = e.getGroupType();
        info._nullable = e.isNullable();
        info._ediType = e.getEdiElemType();
        // This tag is what SegmentFormat matches segments by and writes as the segment name.
        info._tag = (e.getEdiElemRef() != null && !e.getEdiElemRef().isEmpty()) ? e.getEdiElemRef() : e.getLocalName();
        // the COBOL importer marks a REDEFINES item so
        String doc = e.getDocumentation();
        if (doc != null && doc.startsWith("Redefines "))
            info._redefines = doc.substring(10).trim();
        // A recursive structure stops where an element repeats on the path
        if (chain.contains(e))
            return info;
        // An element stays on the chain only while its own subtree is built. That way only a
        // repeat among its ancestors cuts recursion, and the repeated element's info is returned
        // without children.
        chain.add(e);
        for (int i = 0; i < e.getReadOnlyChildCount(); i++)
        {
            // Every child is cast to ElemNode, so the structure's children must all be structure
            // elements.
            ElemNode c = (ElemNode)e.getReadOnlyChildAt(i);
            // enumeration values (5) and text markers (2) are not data elements
            if (c.getElemType() != 5 && c.getElemType() != 2)
                info.add(buildInfo(c, chain));
        }
        // Taking the element off again lets a later sibling branch that uses the same element get
        // its full subtree.
        chain.remove(chain.size() - 1);
        return info;
    }

    /** ElemInfo type of a Types data type code. */
    static int typeOf(int dataType)
    {
        // Codes that are not listed, such as 0, 2 or anything above 9, all map to T_STRING. For
        // example, code 4 maps to T_INTEGER and code 6 to T_DECIMAL.
        switch (dataType)
        {
        case 1:
            return ElemInfo.T_BOOLEAN;
        case 3:
        case 4:
            return ElemInfo.T_INTEGER;
        case 5:
        case 6:
            return ElemInfo.T_DECIMAL;
        case 7:
            return ElemInfo.T_DATE;
        case 8:
            return ElemInfo.T_TIME;
        case 9:
            return ElemInfo.T_DATETIME;
        default:
            return ElemInfo.T_STRING;
        }
    }

    /**
     * Directs the serializer's output to the stream result (a new buffer when sr is null or
     * empty) and returns the stream result.
     */
    public static StreamResult setupWriter(RepRuntime rep, Serializer serializer, MapExecutionContextInternal ec,
                                           StreamResult sr, boolean useOutputValidation)
    {
        // With a null or empty result, a ByteArrayOutputStream is installed and returned, so the
        // caller can read the output from the returned result.
        if (sr == null)
            sr = new StreamResult();
        // The cast needs a TreeSerializer, which is what newWriter returns. Any other serializer
        // throws ClassCastException.
        TreeSerializer ts = (TreeSerializer)serializer;
        // A writer on the result takes precedence over its output stream.
        if (sr.getWriter() != null)
            ts.setOutput(sr.getWriter());
        else
        {
            if (sr.getOutputStream() == null)
                sr.setOutputStream(new ByteArrayOutputStream());
            ts.setOutput(sr.getOutputStream());
        }
        ts.setValidate(useOutputValidation);
        return sr;
    }

    /** How much output was written to the stream result. */
    public static int getResultLength(StreamResult sr, MapExecutionContextInternal ec)
    {
        // Tee layers are unwrapped to reach the buffer underneath. A stream's size counts bytes,
        // while a StringWriter's length counts characters.
        if (sr.getOutputStream() != null
            && TeeOutputStream.getUltimateOutputStream(sr.getOutputStream()) instanceof ByteArrayOutputStream)
            return ((ByteArrayOutputStream)TeeOutputStream.getUltimateOutputStream(sr.getOutputStream())).size();
        if (sr.getWriter() != null && TeeWriter.getUltimateWriter(sr.getWriter()) instanceof StringWriter)
            return ((StringWriter)TeeWriter.getUltimateWriter(sr.getWriter())).getBuffer().length();
        // Without a buffer, the execution context's SAX result is tried, but only when its handler
        // is a TreeSerializer. The long count is cast to int.
        Result r = (ec != null) ? ec.getResult() : null;
        if (r instanceof SAXResult && ((SAXResult)r).getHandler() instanceof TreeSerializer)
            return (int)((TreeSerializer)((SAXResult)r).getHandler()).getWrittenLength();
        // 0 is returned when no buffer and no serializer can be found.
        return 0;
    }
}
