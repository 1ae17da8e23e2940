package com.valtano.transform;

import com.valtano.base.AppRuntime;
import com.valtano.transform.runtime.MapExecutionContextInternal;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;

/**
 * The Java classpath of a project, used by test runs (Java functions, the designer init class):
 * entries "resource:&lt;path in the project&gt;" or file URIs of jars and class folders, kept one per
 * line in the project's properties.
 */
public class ClasspathModel
{
    public static final QualifiedName CLASSPATH = new QualifiedName("com.valtano.transform", "classpath");

    protected static final String     RESOURCE  = "resource:";

    /** The entries of the project (a new list the caller may change) */
    public static List<String> getClasspathList(AppRuntime runtime, IProject project) throws CoreException
    {
        List<String> list = new ArrayList<>();
        String value = runtime.getProjectProperties().getPersistentProperty(project, CLASSPATH);
        if (value != null) {
            for (String entry : value.split("\n")) {
                if (!entry.isEmpty()) {
                    list.add(entry);
                }
            }
        }
        return list;
    }

    public static void saveClasspathList(AppRuntime runtime, IProject project, List<String> entries)
    {
        try {
            runtime.getProjectProperties().setPersistentProperty(project, CLASSPATH, String.join("\n", entries));
        }
        catch (CoreException e) {
            runtime.showError("Cannot save the classpath of " + project.getName(), e);
        }
    }

    /** A class loader over the project's classpath, child of parent (parent itself when it is empty) */
    public static ClassLoader getClassLoader(MapExecutionContextInternal ec, IProject project, ClassLoader parent)
        throws CoreException
    {
        if (project == null) {
            return parent;
        }
        List<URL> urls = new ArrayList<>();
        for (String entry : getClasspathList(ec.getRuntime(), project)) {
            try {
                if (entry.startsWith(RESOURCE)) {
                    IResource res = project.findMember(entry.substring(RESOURCE.length()));
                    if (res != null && res.getLocation() != null) {
                        urls.add(res.getLocation().toFile().toURI().toURL());
                    }
                }
                else {
                    urls.add(new URI(entry).toURL());
                }
            }
            catch (Exception e) {
                throw new CoreException(new Status(IStatus.ERROR, TransformPlugin.ID,
                                                   "Bad classpath entry " + entry, e));
            }
        }
        return urls.isEmpty() ? parent : new URLClassLoader(urls.toArray(new URL[0]), parent);
    }

    /** Frees a loader made by getClassLoader */
    public static void closeClassLoader(ClassLoader cl)
    {
        if (cl instanceof URLClassLoader) {
            try {
                ((URLClassLoader)cl).close();
            }
            catch (IOException e) {
                // nothing more to free
            }
        }
    }
}
