/*
 * Maps one transform model file to a resource mapping for the transform model provider. The model
 * object is the file's main node, looked up through the runtime engine. The mapping covers only
 * that file's project, and its single traversal covers only the file itself.
 */
package com.valtano.transform.editor.compare;

import com.valtano.transform.runtime.RuntimeEngineInternal;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.mapping.ResourceMapping;
import org.eclipse.core.resources.mapping.ResourceMappingContext;
import org.eclipse.core.resources.mapping.ResourceTraversal;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Maps a single Transform model file to its main node.
 */
public class TransformResourceMapping extends ResourceMapping {
    protected IFile _file;
    protected RuntimeEngineInternal _runtime;

    public TransformResourceMapping(RuntimeEngineInternal runtime, IResource resource) {
        // The cast requires the resource to be a file; any other resource type throws
        // ClassCastException here.
        _file = (IFile)resource;
        _runtime = runtime;
    }

    public Object getModelObject() {
        // The main node is looked up on every call rather than stored.
        return _runtime.findMainNode(_file);
    }

    public String getModelProviderId() {
        // This id ties the mapping to the model provider registered under the same id.
        return "com.valtano.transform.modelProvider"; //$NON-NLS-1$
    }

    public IProject[] getProjects() {
        return new IProject[] {_file.getProject()};
    }

    /**
     * Return a single traversal covering only the mapped file.
     */
    public ResourceTraversal[] getTraversals(ResourceMappingContext context, IProgressMonitor monitor)
            throws CoreException {

        // DEPTH_ZERO with no flags limits the traversal to the file alone, with no children.
        return new ResourceTraversal[] {new ResourceTraversal(new IResource[] {_file}, IResource.DEPTH_ZERO, 0)};
    }
};
