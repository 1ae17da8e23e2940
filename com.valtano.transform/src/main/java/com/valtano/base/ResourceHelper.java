package com.valtano.base;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Static helpers for the folders, natures and write state of projects.
 */
public class ResourceHelper
{
    /** Names of projects that hold loaded data (examples): never written. */
    protected static final Set<String> _readOnlyProjects = ConcurrentHashMap.newKeySet();

    public static void resetTest()
    {
        _readOnlyProjects.clear();
    }

    public static void setReadOnly(IProject project, boolean readOnly)
    {
        if (readOnly)
            _readOnlyProjects.add(project.getName());
        else
            _readOnlyProjects.remove(project.getName());
    }

    public static boolean isReadOnly(IProject project)
    {
        return project == null || !project.isAccessible() || _readOnlyProjects.contains(project.getName());
    }

    /** The container the repository folders of a project sit in: the project itself. */
    public static IContainer getProjectRootFolder(IProject project, AppRuntime runtime)
    {
        return project;
    }

    /** The folder folderName of project; null without a project. */
    public static IFolder getProjectFolder(IProject project, String folderName, AppRuntime runtime)
    {
        return getProjectFolder(project, new org.eclipse.core.runtime.Path(folderName), runtime);
    }

    public static IFolder getProjectFolder(IProject project, IPath folderPath, AppRuntime runtime)
    {
        IContainer root = getProjectRootFolder(project, runtime);
        return root == null ? null : root.getFolder(folderPath);
    }

    /** The workspace path of a top folder of project. */
    public static IPath getProjectPath(IProject project, String folderName, AppRuntime runtime)
    {
        return getProjectFolder(project, folderName, runtime).getFullPath();
    }

    /** How a resource is written down for project: project-relative inside it, else its workspace path. */
    public static IPath writePathInProject(IProject project, IResource resource)
    {
        if (project != null && project.equals(resource.getProject()))
            return resource.getProjectRelativePath();
        return resource.getFullPath();
    }

    /** The resource behind a selection (its first element) or a selected object, or null. */
    public static IResource getResourceFromSelection(Object selection)
    {
        Object o = selection;
        if (o instanceof IStructuredSelection)
            o = ((IStructuredSelection)o).getFirstElement();
        if (o instanceof IResource)
            return (IResource)o;
        if (o instanceof BaseNode)
            return ((BaseNode)o).getResource();
        if (o instanceof IAdaptable)
            return ((IAdaptable)o).getAdapter(IResource.class);
        return null;
    }

    public static void addProjectNature(IProject project, String natureId) throws CoreException
    {
        IProjectDescription desc = project.getDescription();
        if (desc.hasNature(natureId))
            return;
        String[] old = desc.getNatureIds();
        String[] ids = java.util.Arrays.copyOf(old, old.length + 1);
        ids[old.length] = natureId;
        desc.setNatureIds(ids);
        project.setDescription(desc, null);
    }

    /** Creates folder and its missing parents; type is the kind of node it will hold. */
    public static void createFolder(IFolder folder, BaseTypeNode type) throws CoreException
    {
        createFolders(folder);
    }

    public static void createFolders(IContainer container) throws CoreException
    {
        if (container.exists() || !(container instanceof IFolder))
            return;
        createFolders(container.getParent());
        ((IFolder)container).create(true, true, null);
    }
}
