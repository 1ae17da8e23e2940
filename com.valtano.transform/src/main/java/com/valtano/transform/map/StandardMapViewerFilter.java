/*
 * Narrows a selection viewer to maps. It keeps nodes whose type reports the repository type Maps,
 * XML files and folders under a project's top-level Maps folder, and supported projects, while
 * hiding anything in the recycle bin. Nodes are judged by their type alone; files are judged first
 * by path and then by the type the runtime reports for them.
 */
package com.valtano.transform.map;

import com.valtano.base.AppRuntime;
import com.valtano.base.BaseNode;
import com.valtano.base.BasePlugin;
import com.valtano.base.BaseTypeNode;
import com.valtano.gui.extensions.TDMExtensionManager;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class StandardMapViewerFilter extends ViewerFilter {

    /**
     * Elements that are not BaseNode are assumed to be IResource, and the cast below relies on
     * that.
     */
    public boolean select(Viewer viewer, Object parentElement, Object element) {

        AppRuntime runtime = BasePlugin.getAppEditor().getRuntime();

        if (element instanceof BaseNode) {
            BaseTypeNode nodeType = ((BaseNode)element).getBaseTypeNode();
            String checkReposType = nodeType.getRepositoryType();

            // A null repository type fails this test, so such nodes are rejected.
            if (checkReposType != null && checkReposType.equals("Maps")
                    && !TDMExtensionManager.getInstance().isInRecycleBin(((BaseNode)element).getResource())) {
                return true;
            }
            return false;
        }

        IResource res = (IResource)element;

        if (res instanceof IFile) {
            IPath path = res.getProjectRelativePath();

            // segment(0) is the top folder in the project: Maps/sub/a.xml passes, while a.xml at
            // the project root does not, because its first segment is the file name itself.
            if (!path.segment(0).equals("Maps")) { //$NON-NLS-1$
                return false;
            }

            if (!"xml".equals(path.getFileExtension())) { //$NON-NLS-1$
                return false;
            }

            // A file that passes the path tests but whose type is not Maps, or that sits in the
            // recycle bin, falls through to the final false.
            BaseTypeNode type = runtime.getResourceType(res);
            if (type.getRepositoryType().equals("Maps")
                    && !TDMExtensionManager.getInstance().isInRecycleBin(res)) {
                return true;
            }
        }

        // Projects are shown whenever the runtime supports them, so the viewer can descend into
        // them.
        if (res instanceof IProject) {

            IProject proj = (IProject)res;

            if (!runtime.isProjectSupported(proj)) {
                return false;
            }

            return true;
        }

        // Any folder whose first segment is Maps is kept, including Maps itself and nested
        // folders, but version-control folders are rejected first, even inside Maps.
        if (res instanceof IFolder) {

            IPath path = res.getProjectRelativePath();

            // Filter .svn folders
            if (BaseTypeNode.svnResource(path.lastSegment())) {
                return false;
            }

            if (path.segment(0).equals("Maps")) { //$NON-NLS-1$
                return true;
            }

        }

        return false;
    }

}
