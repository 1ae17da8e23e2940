/*
 * Stores per-resource string properties in one properties file at the top of each project and
 * keeps a cache of it for each project. load reads the file the first time a project is asked for
 * and caches the result, including an empty set when the file is absent. Reads are served from
 * that cache. Each set changes the cached Properties and rewrites the whole file from it.
 * openWorkspace empties the cache so that the files are read again, and every public method is
 * synchronized on the instance.
 */
package com.valtano.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;

/**
 * Properties of resources kept in a file of their project (FILE), so they travel with it.
 */
public class ProjectProperties
{
    public static final String           FILE   = ".transform.properties";

    /**
     * Holds the live Properties objects that setPersistentProperty changes in place, so a later
     * get sees a new value without reading the file again.
     */
    protected final Map<IProject, Properties> _cache = new HashMap<>();

    /** A (re)opened workspace: properties are read again from the project files. */
    public synchronized void openWorkspace(AppRuntime runtime)
    {
        _cache.clear();
    }

    public synchronized String getPersistentProperty(IResource resource, QualifiedName key) throws CoreException
    {
        // Gives null when the resource has no value for the key.
        return load(resource.getProject()).getProperty(keyOf(resource, key));
    }

    /** Sets (null: removes) the property and writes the project's file. */
    public synchronized void setPersistentProperty(IResource resource, QualifiedName key, String value)
        throws CoreException
    {
        IProject project = resource.getProject();
        // Loading first keeps the other resources' entries, because the file is always rewritten
        // from the whole set.
        Properties props = load(project);
        if (value == null)
            props.remove(keyOf(resource, key));
        else
            props.setProperty(keyOf(resource, key), value);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            props.store(out, null);
        }
        catch (IOException e) {
            throw new CoreException(new Status(IStatus.ERROR, "com.valtano.transform", e.getMessage(), e));
        }
        // The file is looked up relative to the project, so it always sits at the project's top
        // level whatever resource is being set.
        IFile file = project.getFile(FILE);
        if (file.exists())
            file.setContents(new ByteArrayInputStream(out.toByteArray()), true, false, null);
        else
            file.create(new ByteArrayInputStream(out.toByteArray()), true, null);
    }

    protected String keyOf(IResource resource, QualifiedName key)
    {
        // For example a resource at src/a.xml in its project gives "src/a.xml#" followed by the
        // key's string form, so entries from different resources in one file stay apart.
        return resource.getProjectRelativePath().toPortableString() + "#" + key;
    }

    protected Properties load(IProject project) throws CoreException
    {
        Properties props = _cache.get(project);
        if (props == null) {
            props = new Properties();
            IFile file = project.getFile(FILE);
            if (file.exists()) {
                // Reading with force true also reads a file that is out of sync with the local
                // file system; any IOException is wrapped in a CoreException with ERROR status.
                try (InputStream in = file.getContents(true)) {
                    props.load(in);
                }
                catch (IOException e) {
                    throw new CoreException(new Status(IStatus.ERROR, "com.valtano.transform", e.getMessage(), e));
                }
            }
            // A project without the file is cached with an empty set, so its file is not looked
            // for again until openWorkspace clears the cache.
            _cache.put(project, props);
        }
        return props;
    }
}
