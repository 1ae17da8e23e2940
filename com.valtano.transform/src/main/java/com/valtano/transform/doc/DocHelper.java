package com.valtano.transform.doc;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

import com.valtano.base.AppRuntime;
import com.valtano.base.BaseExecutionStatus;
import com.valtano.base.BaseMainNode;
import com.valtano.base.ResourceHelper;
import com.valtano.transform.ResourceProperties;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;

/**
 * Where the sample documents of a structure or map live: the folder "Sample Data/&lt;path of the
 * holder in its repository folder&gt;" of its project (Structures/a/Orders.xml gives Sample
 * Data/a/Orders), and which representation each document uses (a resource property).
 */
public class DocHelper
{
    public static final String SAMPLE_DATA = "Sample Data";

    /**
     * The sample document folder of holder (it may not exist yet): the one chosen for the structure,
     * or for the side of the map docRef is on, else the default one.
     */
    public static IFolder getDocFolder(BaseMainNode holder, DocRefNode docRef)
    {
        IFolder chosen = null;
        if (holder instanceof StructNode)
            chosen = ((StructNode)holder).getDocumentFolder();
        else if (holder instanceof MapNode && docRef != null)
            chosen = docRef.getDocType() == DocRefNode.OUTPUT ? ((MapNode)holder).getOutputDocFolder()
                : ((MapNode)holder).getInputDocFolder();
        return chosen != null ? chosen : getDocFolder(holder);
    }

    /** The default sample document folder of holder. */
    public static IFolder getDocFolder(BaseMainNode holder)
    {
        IFile file = holder.getResource();
        IPath rel = file.getProjectRelativePath().removeFileExtension().removeFirstSegments(1);
        return file.getProject().getFolder(SAMPLE_DATA).getFolder(rel);
    }

    public static IPath calcDocPath(AppRuntime runtime, IFile holderFile, DocRefNode docRef, String fileName)
    {
        return getDocFolder(runtime.findMainNode(holderFile), docRef).getFile(fileName).getFullPath();
    }

    /** The workspace path of the folder the samples of docRef (of the main node in holderFile) go to. */
    public static IPath calcDocBasePath(AppRuntime runtime, IFile holderFile, DocRefNode docRef)
    {
        return getDocFolder(runtime.findMainNode(holderFile), docRef).getFullPath();
    }

    public static IFile getDocFile(BaseMainNode holder, DocRefNode docRef, String docName)
    {
        return getDocFolder(holder, docRef).getFile(docName);
    }

    /** Copies source into the sample folder of holder and returns the workspace file. */
    public static IFile createDoc(BaseMainNode holder, DocRefNode docRef, File source)
    {
        IFile doc = getDocFile(holder, docRef, source.getName());
        try (InputStream in = new FileInputStream(source)) {
            ResourceHelper.createFolders(doc.getParent());
            if (doc.exists())
                doc.setContents(in, true, true, null);
            else
                doc.create(in, true, null);
        }
        catch (Exception e) {
            holder.getRuntime().showError("Cannot copy " + source + " to " + doc.getFullPath(), e);
            return null;
        }
        return doc;
    }

    /** A file name, not yet used, for a new sample of struct named after name, with its representation's extension. */
    public static IFile getProposedNewDocFile(StructNode struct, Object unused, String name)
    {
        RepNode rep = struct.getEffectiveRep();
        String ext = rep == null ? "txt" : rep.getTypeNumber() == 172 ? "xml" : rep.getTypeNumber() == 177 ? "json"
            : rep.getTypeNumber() == 183 ? "csv" : "txt";
        IFolder folder = getDocFolder(struct, null);
        IFile file = folder.getFile(name + "." + ext);
        for (int i = 1; file.exists(); i++)
            file = folder.getFile(name + "_" + i + "." + ext);
        return file;
    }

    /** True when samples may be written for mainNode (its project is writable). */
    public static boolean canCreateDoc(BaseMainNode mainNode, DocRefNode docRef)
    {
        return mainNode.getResource() != null && !ResourceHelper.isReadOnly(mainNode.getResource().getProject());
    }

    /** The sample documents of mainNode, by name. */
    public static IResource[] getDocList(DocRefNode docRef, BaseMainNode mainNode)
    {
        if (mainNode == null || mainNode.getResource() == null)
            return new IResource[0];
        IFolder folder = getDocFolder(mainNode, docRef);
        List<IResource> files = new ArrayList<>();
        try {
            if (folder.exists()) {
                for (IResource r : folder.members()) {
                    if (r.getType() == IResource.FILE)
                        files.add(r);
                }
            }
        }
        catch (CoreException e) {
            mainNode.getRuntime().showError("Cannot list " + folder.getFullPath(), e);
        }
        IResource[] list = files.toArray(new IResource[0]);
        Arrays.sort(list, (a, b) -> a.getName().compareTo(b.getName()));
        return list;
    }

    /** The first sample document of mainNode, or null. */
    public static IFile getDefaultDoc(BaseMainNode mainNode, DocRefNode docRef)
    {
        IResource[] docs = getDocList(docRef, mainNode);
        return docs.length == 0 ? null : (IFile)docs[0];
    }

    /** The representation type recorded for doc, or 0. */
    public static int getRepTypeForDoc(IFile doc, BaseExecutionStatus status, AppRuntime runtime)
    {
        try {
            String v = runtime.getProjectProperties().getPersistentProperty(doc, ResourceProperties.REP_NODE_TYPE);
            return v == null ? 0 : Integer.parseInt(v);
        }
        catch (CoreException | NumberFormatException e) {
            if (status != null)
                status.addItem(4, 8, e);
            return 0;
        }
    }

    public static void setRepTypeForDoc(IFile doc, RepNode rep, BaseExecutionStatus status)
    {
        try {
            rep.getRuntime().getProjectProperties().setPersistentProperty(doc, ResourceProperties.REP_NODE_TYPE,
                                                                          Integer.toString(rep.getTypeNumber()));
        }
        catch (CoreException e) {
            if (status != null)
                status.addItem(4, 8, e);
        }
    }

    /** The representation recorded for the document of docRef, taken from its structure; null when none. */
    public static RepNode getRepForDoc(DocRefNode docRef)
    {
        IFile doc = docRef.getDocFile();
        StructNode struct = docRef.getStructNode();
        if (doc == null || struct == null)
            return null;
        int type = getRepTypeForDoc(doc, null, docRef.getRuntime());
        return type == 0 ? null : struct.getRepByType(type);
    }
}
