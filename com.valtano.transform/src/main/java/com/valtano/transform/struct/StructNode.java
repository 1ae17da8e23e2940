package com.valtano.transform.struct;

import java.io.Writer;

import org.eclipse.core.resources.IFolder;

import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.TreeActionComposite;
import com.valtano.transform.doc.DocRefHolder;
import com.valtano.transform.doc.DocRefNode;
import com.valtano.transform.runtime.ExecutionStatusImpl;
import com.valtano.transform.runtime.rep.RepRuntime;

/**
 * A structure: a tree of elements (the root element), its representations (one the default) and
 * the references to its sample documents.
 */
public interface StructNode extends BaseMainNode, DocRefHolder, com.valtano.transform.TransformMainNode
{
    /** The header child of the given type (162 representations, 163 document references). */
    BaseNode getHeader(int headerType);

    ElemNode getRootElem();

    void setRootElem(ElemNode elem);

    /** The element at an identifying path ("root/a/b"), or null. */
    ElemNode findElem(String path);

    RepNode getDefaultRep();

    void setDefaultRep(RepNode rep);

    /** The default representation, else the first one, else null. */
    RepNode getEffectiveRep();

    /** The runtime of the effective representation, or null when there is none. */
    RepRuntime getEffectiveRepRuntime();

    /** Records the problems of the element tree in status. */
    void validate(ExecutionStatusImpl status);

    RepNode getRepByType(int repType);

    RepNode getRepByType(BaseTypeNode repType);

    /** Adds (inside action) a new representation of the type, unless one exists; returns it. */
    RepNode addRep(int repType, TreeActionComposite action);

    DocRefNode getDocRef(int docType, BaseNode elem);

    DocRefNode addDocRef(int docType, BaseNode elem, String docFullPath);

    void removeDocRef(DocRefNode docRef);

    /** The sample folder chosen for the structure, or null for the default one. */
    IFolder getDocumentFolder();

    void setDocumentFolder(IFolder folder);

    /** The element whose occurrences are the rows (records) of flat documents, or null for the default. */
    ElemNode getRowElem();

    void setRowElem(ElemNode elem);

    boolean isShowOnlyVisibleElems();

    void setShowOnlyVisibleElems(boolean show);

    /** True when sample documents (rather than single values) are shown for the elements. */
    boolean isShowDocument();

    /** Number of changes since loaded; lets viewers see that the structure changed. */
    int getIncarnation();

    /** Writes the structure file text. */
    void exportToXml(Writer writer) throws java.io.IOException;
}
