/*
 * Merges three versions of a structure file for the team merge framework. Each storage is
 * materialized into a StructNode through the editor runtime, using the project named by its path.
 * The other version's tree is compared into the target tree with the ancestor as reference. The
 * updated target is then written as XML to the output. The execution status that collected the
 * compare results is returned as the merge status.
 */
package com.valtano.transform.editor.compare;

import com.valtano.transform.TransformCompareTreesContext;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.runtime.ExecutionStatusImpl;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.struct.StructNode;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.team.core.mapping.IStorageMerger;

public class StructStorageMerger implements IStorageMerger {

    /**
     * A null storage gives a null node; otherwise the project is found by the first path segment,
     * so a path such as /P/Structures/a.xml resolves to project P.
     */
    protected StructNode materializeStruct(Editor editor, IStorage storage) throws CoreException, IOException {
        if (storage == null) {
            return null;
        }

        // The first segment of the storage path names the project
        String projectName = storage.getFullPath().segment(0);
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);

        return (StructNode)editor.getRuntime().materializeMainNode(storage.getContents(), storage.getName(), project);
    }

    public IStatus merge(OutputStream output, String outputEncoding, IStorage ancestor, IStorage target, IStorage other,
            IProgressMonitor monitor) throws CoreException {

        Editor editor = Editor.getOrCreateEditor();

        ExecutionStatusInternal es = new ExecutionStatusImpl(editor.getRuntime());
        try {
            // The ancestor is always expected, because canMergeWithoutAncestor returns false.
            StructNode sa = materializeStruct(editor, ancestor);
            StructNode st = materializeStruct(editor, target);
            StructNode so = materializeStruct(editor, other);

            TransformCompareTreesContext context = new TransformCompareTreesContext();

            context._userData = 4194304;
            context._derivedUseAll = true;
            context._ancestorStruct = sa;
            context._structNode = st;
            context._results = es;
            context._exprFixupInfoList = new ArrayList<>();

            // Differences flow from other into target, so st holds the merged result that is
            // exported below.
            context.compareSubTree(so.getRootElem(), st.getRootElem());

            OutputStreamWriter w = new OutputStreamWriter(output, outputEncoding != null ? outputEncoding : "UTF-8");
            st.exportToXml(w);
            // Closing the writer flushes the XML and also closes the caller's output stream.
            w.close();

            // The status object that received the compare results is returned directly as the
            // merge outcome.
            return es;

        } catch (IOException e) {
            // An IOException from reading or writing is rethrown as an ERROR CoreException,
            // keeping the original as its cause.
            CoreException ce = new CoreException(new Status(IStatus.ERROR, "com.valtano.transform", e.getMessage()));
            ce.initCause(e);
            throw ce;

        }
    }

    /**
     * Returning false tells the merge framework that a common ancestor is required.
     */
    public boolean canMergeWithoutAncestor() {
        return false;
    }
}
