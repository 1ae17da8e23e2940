package com.valtano.transform.doc;

import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseNodeImpl;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.RuntimeElemNode;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

/**
 * A reference (type 166) from an element of a structure or map to a sample document in the
 * workspace. The element is kept by its identifying path inside the holder.
 */
public class DocRefNode extends BaseNodeImpl
{
    public static final int INPUT  = 1;
    public static final int OUTPUT = 5;

    protected int           _docType = INPUT;
    protected String        _elemPath;
    protected String        _docFullPath;

    public int getDocType()
    {
        return _docType;
    }

    public void setDocType(int docType)
    {
        _docType = docType;
    }

    public String getDocTypeString()
    {
        return _docType == INPUT ? "Input" : _docType == OUTPUT ? "Output" : "Type " + _docType;
    }

    /**
     * The element (ElemNode, or map element) the document is a sample of; null for an empty
     * structure. A map's reference without a path is for the root of its side.
     */
    public RuntimeElemNode getElemNode()
    {
        if (_elemPath == null && getMainNode() instanceof MapNode) {
            MapNode map = (MapNode)getMainNode();
            return _docType == INPUT ? map.getInputMapElem() : map.getOutputMapElem();
        }
        if (_elemPath == null || getMainNode() == null)
            return null;
        BaseNode elem = getMainNode().findChildByPath(_elemPath);
        return elem instanceof RuntimeElemNode ? (RuntimeElemNode)elem : null;
    }

    public void setElemNode(BaseNode elem)
    {
        _elemPath = elem == null ? null : elem.getIdentifyingPath();
    }

    public String getElemPath()
    {
        return _elemPath;
    }

    public void setElemPath(String elemPath)
    {
        _elemPath = elemPath;
    }

    /** The workspace path of the document, e.g. "/proj/Sample Data/Orders/a.xml". */
    public String getDocFullPath()
    {
        return _docFullPath;
    }

    public void setDocFullPath(String docFullPath)
    {
        _docFullPath = docFullPath;
    }

    public void setDocFullPath(IPath docFullPath)
    {
        _docFullPath = docFullPath == null ? null : docFullPath.toPortableString();
    }

    public IFile getDocFile()
    {
        if (_docFullPath == null)
            return null;
        return getRuntime().getWorkspaceRoot().getFile(new Path(_docFullPath));
    }

    /** The structure the document follows (for a map, that of the reference's side). */
    public StructNode getStructNode()
    {
        if (getMainNode() instanceof MapNode) {
            MapNode map = (MapNode)getMainNode();
            return _docType == INPUT ? map.getInputStruct() : map.getOutputStruct();
        }
        BaseNode elem = getElemNode();
        if (elem instanceof ElemNode)
            return ((ElemNode)elem).getStructNode();
        return getMainNode() instanceof StructNode ? (StructNode)getMainNode() : null;
    }

    /**
     * The contents of the document, or null when it cannot be opened; then the path is cleared,
     * so that the user is asked for a document again.
     */
    public InputStream getInputStream(boolean reportError)
    {
        IFile file = getDocFile();
        try {
            if (file != null && file.exists())
                return file.getContents(true);
        }
        catch (Exception e) {
            if (reportError)
                getRuntime().showError("Cannot open the sample document " + _docFullPath, e);
        }
        _docFullPath = null;
        return null;
    }

    public String toString()
    {
        BaseNode elem = getElemNode();
        return getDocTypeString() + (elem != null ? " " + elem.getName() : "");
    }
}
