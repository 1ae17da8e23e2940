/*
 * Models a structure node whose children are a representations header, a
 * sample-document-references header and one root element, and answers which representation, sample
 * folder, row element and sample documents apply to it. Headers are looked up by type number and
 * made on demand by getHeader, so many getters can add children as a side effect. The default
 * representation, sample folder and row element are kept as a type number and two path strings,
 * which writeXml writes as XML attributes and readXml reads back. Every modified call raises an
 * incarnation counter before the base class is told.
 */
package com.valtano.transform.struct;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Element;

import com.valtano.base.BaseMainNodeImpl;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseNodeImpl;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.NodeXml;
import com.valtano.base.TreeAction;
import com.valtano.base.TreeActionComposite;
import com.valtano.transform.doc.DocRefNode;
import com.valtano.transform.runtime.ExecutionStatusImpl;
import com.valtano.transform.runtime.StatusItemImpl;
import com.valtano.transform.runtime.rep.RepRuntime;

/**
 * A structure file (type 150). Its children are the representations header (162), the document
 * references header (163) and the root element (167). The default representation is kept by its
 * type number.
 */
public class StructNodeImpl extends BaseMainNodeImpl implements StructNode
{
    /**
     * Type numbers of the two header children; StructTypes registers its header node types under
     * these same constants.
     */
    public static final int REPS_HEADER    = 162;
    public static final int DOCREFS_HEADER = 163;

    protected boolean       _showOnlyVisibleElems;
    protected boolean       _showDocument  = true;
    /**
     * Type number of the default representation, where 0 means none is chosen; it is looked up
     * again under the reps header on each read.
     */
    protected int           _defaultRepType;
    /**
     * Grows by one on each modified call, so two getIncarnation reads that differ show that a
     * change happened in between.
     */
    protected int           _incarnation;
    /** Workspace path of the sample folder chosen by the user; null: the default one (DocHelper). */
    protected String        _documentFolderPath;
    /** Identifying path of the element that is a row (record) of flat documents; null: the default. */
    protected String        _rowElemPath;

    public static void resetTest()
    {
        StructReader.resetTest();
    }

    /**
     * Scans the children for one of the given type and, if there is none, creates a node of that
     * type named after it. The representations header goes in at index 0 and any other header at
     * index 1, or at 0 when there are no children yet, so a lookup can change the tree.
     */
    public BaseNode getHeader(int headerType)
    {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getTypeNumber() == headerType)
                return getChildAt(i);
        }
        BaseTypeNode type = getRuntime().getType(headerType);
        BaseNodeImpl header = (BaseNodeImpl)type.createNode();
        header.setName(type.getName());
        addChild(headerType == REPS_HEADER ? 0 : Math.min(1, getChildCount()), header);
        return header;
    }

    public ElemNode getRootElem()
    {
        // Returns the first ElemNode child, or null when there is none.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ElemNode)
                return (ElemNode)getChildAt(i);
        }
        return null;
    }

    /** The root element: a sample chosen for it is the one the Document tab shows */
    @Override
    public BaseNode getMainNodeRoot()
    {
        return getRootElem();
    }

    public void setRootElem(ElemNode elem)
    {
        // The old root is removed first so that one root at most remains; passing null just clears
        // it.
        ElemNode old = getRootElem();
        if (old != null)
            removeChild(old);
        if (elem != null)
            addChild(-1, elem);
    }

    public ElemNode findElem(String path)
    {
        ElemNode root = getRootElem();
        // Returns null when there is no root or no path; the path is resolved from the root by
        // findChildByPath, and a match that is not an ElemNode also gives null.
        if (root == null || path == null)
            return null;
        BaseNode n = root.findChildByPath(path);
        return n instanceof ElemNode ? (ElemNode)n : null;
    }

    protected List<RepNode> getReps()
    {
        List<RepNode> reps = new ArrayList<>();
        // The call to getHeader creates the representations header here if it was missing.
        for (Object o : getHeader(REPS_HEADER).childrenArray())
            reps.add((RepNode)o);
        return reps;
    }

    public RepNode getDefaultRep()
    {
        // A value of 0 gives null straight away; a stored type with no matching representation
        // under the header also gives null.
        return _defaultRepType == 0 ? null : getRepByType(_defaultRepType);
    }

    public void setDefaultRep(RepNode rep)
    {
        // Only the type number is kept, so getDefaultRep finds whatever representation of that
        // type is under the header.
        _defaultRepType = rep == null ? 0 : rep.getTypeNumber();
    }

    public RepNode getEffectiveRep()
    {
        // Falls back to the first representation under the header. For example, with default type
        // 172 but only a type 177 representation present, the 177 one is returned; the result is
        // null only when the header is empty.
        RepNode rep = getDefaultRep();
        if (rep == null && !getReps().isEmpty())
            rep = getReps().get(0);
        return rep;
    }

    public RepRuntime getEffectiveRepRuntime()
    {
        RepNode rep = getEffectiveRep();
        return rep == null ? null : rep.getRepRuntime();
    }

    public void validate(ExecutionStatusImpl status)
    {
        // A missing root is reported as an ERROR item that names the structure; otherwise the root
        // element does the validation.
        if (getRootElem() == null)
            status.addItem(IStatus.ERROR, StatusItemImpl.CODE_RULE, new Exception(getName() + ": no root element"));
        else
            getRootElem().validate(status);
    }

    public RepNode getRepByType(int repType)
    {
        for (RepNode rep : getReps()) {
            if (rep.getTypeNumber() == repType)
                return rep;
        }
        return null;
    }

    public RepNode getRepByType(BaseTypeNode repType)
    {
        return getRepByType(repType.getTypeNumber());
    }

    public RepNode addRep(int repType, TreeActionComposite action)
    {
        // Keeps one representation per type: an existing one is returned and nothing is created.
        RepNode rep = getRepByType(repType);
        if (rep != null)
            return rep;
        BaseTypeNode type = getRuntime().getType(repType);
        // The child is created under the reps header at index -1 and gets the type's name; when a
        // composite action is passed, the create action is added to it.
        TreeAction create = type.createChildNode(null, getHeader(REPS_HEADER), -1, type.getName(), 0, false);
        if (action != null)
            action.add(create);
        rep = (RepNode)create.getNewNode();
        // The first representation added becomes the default only when none is set yet, so an
        // earlier choice is kept.
        if (_defaultRepType == 0)
            _defaultRepType = repType;
        return rep;
    }

    public List<DocRefNode> getDocRefs(int docType)
    {
        List<DocRefNode> list = new ArrayList<>();
        for (Object o : getHeader(DOCREFS_HEADER).childrenArray()) {
            if (((DocRefNode)o).getDocType() == docType)
                list.add((DocRefNode)o);
        }
        // the root's input sample: made on first use (no document yet, so the user is asked for one)
        if (list.isEmpty() && docType == DocRefNode.INPUT && getRootElem() != null) {
            // Type 166 is the Document Reference type; this ref is bound to the root element but
            // gets no document path, which lets addDocRef reuse it later.
            DocRefNode ref = (DocRefNode)getRuntime().getType(166).createNode();
            ref.setName(getRootElem().getName());
            ((BaseNodeImpl)getHeader(DOCREFS_HEADER)).addChild(-1, ref);
            ref.setElemNode(getRootElem());
            list.add(ref);
        }
        return list;
    }

    public DocRefNode getDocRef(int docType, BaseNode elem)
    {
        for (DocRefNode ref : getDocRefs(docType)) {
            // A null elem matches the first ref of that type; otherwise the ref must point at this
            // exact element object.
            if (elem == null || elem == ref.getElemNode())
                return ref;
        }
        return null;
    }

    public DocRefNode addDocRef(int docType, BaseNode elem, String docFullPath)
    {
        DocRefNode ref = null;
        for (Object o : getHeader(DOCREFS_HEADER).childrenArray()) {
            DocRefNode r = (DocRefNode)o;
            // Only refs with no document path yet are reused, and because the loop does not stop
            // early, the last one that matches wins.
            if (r.getDocType() == docType && r.getDocFullPath() == null && r.getElemNode() == elem)
                ref = r; // the empty ref made by getDocRefs takes the document
        }
        if (ref == null) {
            ref = (DocRefNode)getRuntime().getType(166).createNode();
            ref.setDocType(docType);
            ref.setName(elem == null ? getName() : elem.getName());
            ((BaseNodeImpl)getHeader(DOCREFS_HEADER)).addChild(-1, ref);
        }
        ref.setElemNode(elem);
        ref.setDocFullPath(docFullPath);
        // Marks the structure modified, which also raises the incarnation counter.
        modified(0);
        return ref;
    }

    public void removeDocRef(DocRefNode docRef)
    {
        // A null ref or one already without a parent is ignored and does not mark the structure
        // modified.
        if (docRef != null && docRef.getParentBaseNode() != null) {
            ((BaseNodeImpl)docRef.getParentBaseNode()).removeChild(docRef);
            modified(0);
        }
    }

    /** A structure's sample documents are read whole for its root element. */
    public boolean isNeedsRootIoExpr(BaseNode root)
    {
        // Compares by identity, so only the current root element object qualifies.
        return root != null && root == getRootElem();
    }

    /** The documents of a structure are read and written with its effective representation. */
    public RepNode getDefaultRep(DocRefNode docRef)
    {
        return getEffectiveRep();
    }

    public IFolder getDocumentFolder()
    {
        // Turns the stored workspace path back into an IFolder through the workspace root.
        return _documentFolderPath == null ? null : getRuntime().getWorkspaceRoot().getFolder(new Path(_documentFolderPath));
    }

    public void setDocumentFolder(IFolder folder)
    {
        // Stored as the folder's full path in portable form so it can be written as an XML
        // attribute.
        _documentFolderPath = folder == null ? null : folder.getFullPath().toPortableString();
    }

    public ElemNode getRowElem()
    {
        return findElem(_rowElemPath);
    }

    public void setRowElem(ElemNode elem)
    {
        // Keeps the element's identifying path, which findElem resolves again on each getRowElem
        // call.
        _rowElemPath = elem == null ? null : elem.getIdentifyingPath();
    }

    public boolean isShowOnlyVisibleElems()
    {
        return _showOnlyVisibleElems;
    }

    public void setShowOnlyVisibleElems(boolean show)
    {
        _showOnlyVisibleElems = show;
    }

    /** False too when the representation reads no documents (a database table shows its values). */
    public boolean isShowDocument()
    {
        RepNode rep = getEffectiveRep();
        // With no representation at all, only the flag decides.
        return _showDocument && (rep == null || rep.isSupportsDocuments());
    }

    public void setShowDocument(boolean show)
    {
        _showDocument = show;
    }

    public int getIncarnation()
    {
        return _incarnation;
    }

    public void modified(int what)
    {
        _incarnation++;
        super.modified(what);
    }

    public void exportToXml(Writer writer) throws IOException
    {
        // The bytes from NodeXml are decoded as UTF-8 before writing; the flush pushes them
        // through any buffering in the writer.
        writer.write(new String(NodeXml.toBytes(this), StandardCharsets.UTF_8));
        writer.flush();
    }

    protected void writeXml(Element el)
    {
        // A value of 0 is not written, so a structure with no default has no defaultRep attribute.
        if (_defaultRepType != 0)
            el.setAttribute("defaultRep", Integer.toString(_defaultRepType));
        ElemNode.putAttr(el, "documentFolder", _documentFolderPath);
        ElemNode.putAttr(el, "rowElem", _rowElemPath);
        super.writeXml(el);
    }

    protected void readXml(Element el)
    {
        if (el.hasAttribute("defaultRep"))
            _defaultRepType = Integer.parseInt(el.getAttribute("defaultRep"));
        _documentFolderPath = ElemNode.getAttr(el, "documentFolder");
        _rowElemPath = ElemNode.getAttr(el, "rowElem");
        super.readXml(el);
        // Records the structure's name with StructReader once the base class has read the rest of
        // the element.
        StructReader.structRead(this);
    }

    /** The CSV export: one row per element (exporting.CsvListing). */
    public void exportToCsv(java.io.Writer out) throws java.io.IOException
    {
        com.valtano.transform.exporting.CsvListing.writeStruct(this, out);
    }
}
