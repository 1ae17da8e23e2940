/*
 * Maps resources under the Structures folder of a transform project's root folder to one
 * TransformResourceMapping each. Every other resource gets an empty array. The runtime engine is
 * taken from the editor in initialize and shared with every mapping created.
 */
package com.valtano.transform.editor.compare;

import com.valtano.base.ResourceHelper;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.runtime.RuntimeEngineInternal;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.mapping.ModelProvider;
import org.eclipse.core.resources.mapping.ResourceMapping;
import org.eclipse.core.resources.mapping.ResourceMappingContext;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
* TransformModelProvider maps resources in the Structures folder of a transform project
* to Transform model resource mappings.
*/
public class TransformModelProvider extends ModelProvider {

    protected RuntimeEngineInternal _runtime;

    /**
     * getMappings relies on _runtime, so initialize must have run before any mapping is requested.
     */
    protected void initialize() {
        _runtime = Editor.getOrCreateEditor().getRuntimeEngine();
    }

    public ResourceMapping[] getMappings(IResource resource, ResourceMappingContext context, IProgressMonitor monitor) {

        IContainer projectRoot = ResourceHelper.getProjectRootFolder(resource.getProject(), _runtime);

        IPath projectRootPath = projectRoot.getProjectRelativePath();
        IPath path = resource.getProjectRelativePath();
        int projectRootCount = projectRootPath.segmentCount();
        // The project root folder itself has no segment after the root, so it maps to nothing.
        if (resource.getType() != IResource.FILE || !projectRootPath.isPrefixOf(path) || path.segmentCount() <= projectRootCount + 1) {
            return new ResourceMapping[] {};
        }

        // With a root of src/model (2 segments), src/model/Structures/a.xml has segment(2) equal
        // to Structures and gets a mapping, while src/model/Maps/b.xml does not.
        if (path.segment(projectRootCount).equals("Structures")) { //$NON-NLS-1$
            return new ResourceMapping[] {new TransformResourceMapping(_runtime, resource)};
        }

        return new ResourceMapping[] {};
    }

}
