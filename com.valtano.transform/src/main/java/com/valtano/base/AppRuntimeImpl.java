/*
 * Maps XML files in a project's repository folders to node types, reads a file's main node on its
 * first find, and caches that instance per file until it is forgotten or the runtime closes.
 * findMainNode is the central path: cache lookup, type from the first project folder, read or
 * create, type check, then caching and marking clean. A failure does not throw; its reason, a text
 * or the exception, is left for getLastFindMainNodeReason. Lock checking is a nesting counter.
 */
package com.valtano.base;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The workspace side of the model: the types, the projects, and a cache of main nodes by file.
 * A node is read from its file on first find and the same instance is returned until it is
 * forgotten.
 */
public class AppRuntimeImpl implements AppRuntime
{
    public static final String                  NATURE_ID  = "com.valtano.transform.runtime.nature";

    /** Number of main node files read since the last resetTest. */
    protected static int                        _loadCount;

    protected AppEditor                         _editor;
    protected Cap                               _capabilities;
    protected boolean                           _closed;
    protected IProject                          _currentProject;
    protected final NodeTypeManager             _types     = new NodeTypeManager();
    /**
     * A ConcurrentHashMap, because isCached, forgetMainNode and addMainNode use it outside the
     * synchronized find. It rejects null keys, so addMainNode needs a node that has a resource.
     */
    protected final Map<IFile, BaseMainNode>    _mainNodes = new ConcurrentHashMap<>();
    protected Object                            _lastFindReason;
    protected final ProjectProperties           _projectProperties = new ProjectProperties();
    /** Open disableLockCheck calls. */
    protected final AtomicInteger               _lockCheckDisabled = new AtomicInteger();
    /** Set by the runtime that extends this one. */
    protected Object                            _counters;

    /**
     * Resets only the static counter. Nodes already cached stay cached, so finding them again adds
     * nothing to the count.
     */
    public static void resetTest()
    {
        _loadCount = 0;
    }

    public static int getLoadCount()
    {
        return _loadCount;
    }

    public AppRuntimeImpl(AppEditor editor, Cap capabilities)
    {
        _editor = editor;
        _capabilities = capabilities;
    }

    public AppEditor getEditor()
    {
        return _editor;
    }

    public boolean isClosed()
    {
        return _closed;
    }

    /** Ends this runtime: the cached nodes are dropped. */
    public void close()
    {
        _closed = true;
        _mainNodes.clear();
    }

    public void disableLockCheck()
    {
        _lockCheckDisabled.incrementAndGet();
    }

    public void enableLockCheck()
    {
        _lockCheckDisabled.decrementAndGet();
    }

    public boolean isLockCheck()
    {
        // Any open disable turns checking off. For example, two disables and one enable leave it
        // off.
        return _lockCheckDisabled.get() == 0;
    }

    public String getVersion()
    {
        Bundle bundle = FrameworkUtil.getBundle(AppRuntimeImpl.class);
        return bundle == null ? null : bundle.getVersion().toString();
    }

    public Cap getCapabilities()
    {
        return _capabilities;
    }

    public boolean hasCapability(int category, int bit)
    {
        return _capabilities != null && _capabilities.hasCapability(category, bit);
    }

    public IWorkspaceRoot getWorkspaceRoot()
    {
        return ResourcesPlugin.getWorkspace().getRoot();
    }

    public IProject getCurrentProject()
    {
        // A project that was closed or deleted after it was set is dropped here, so callers get
        // null instead.
        if (_currentProject != null && !_currentProject.isAccessible())
            _currentProject = null;
        return _currentProject;
    }

    public void setCurrentProject(IProject project)
    {
        _currentProject = project;
    }

    public void setCurrentProject(String projectName)
    {
        setCurrentProject(getWorkspaceRoot().getProject(projectName));
    }

    public boolean isProjectSupported(IProject project)
    {
        try {
            // isOpen is tested first. Any CoreException from hasNature counts as unsupported.
            return project.isOpen() && project.hasNature(NATURE_ID);
        }
        catch (CoreException e) {
            return false;
        }
    }

    public ProjectProperties getProjectProperties()
    {
        return _projectProperties;
    }

    public NodeTypeManager getNodeTypeManager()
    {
        return _types;
    }

    public Object getCounters()
    {
        return _counters;
    }

    public BaseTypeNode getType(int typeNumber)
    {
        return _types.getType(typeNumber);
    }

    /** The type of an XML file below a repository folder of its project (e.g. Structures/a/x.xml). */
    public BaseTypeNode getResourceType(IResource resource)
    {
        if (resource == null || resource.getType() != IResource.FILE
            || !BaseTypeNode.possibleReposObject(resource.getName()))
            return null;
        IPath path = resource.getProjectRelativePath();
        // A file directly in the project root has one segment and no repository folder. For
        // Structures/a/x.xml, segment 0 is Structures, and that picks the type.
        if (path.segmentCount() < 2)
            return null;
        return _types.getNodeTypeForRepType(path.segment(0));
    }

    public BaseMainNode findMainNode(IFile file)
    {
        return findMainNode(file, null, null, 0);
    }

    public BaseMainNode findMainNode(IFile file, Object unused, int options)
    {
        return findMainNode(file, unused, null, options);
    }

    /**
     * Synchronized so that two threads finding the same uncached file do not both read it and
     * cache two instances.
     */
    public synchronized BaseMainNode findMainNode(IFile file, Object unused, IProgressMonitor monitor, int options)
    {
        _lastFindReason = null;
        // A cached node is returned before any file check, even if the file has changed since.
        BaseMainNode node = _mainNodes.get(file);
        if (node != null)
            return node;
        BaseTypeNode type = getResourceType(file);
        if (type == null) {
            _lastFindReason = file.getFullPath() + " is not in a repository folder";
            return null;
        }
        try {
            // A missing file and an existing zero-byte file are handled alike. When getLocation is
            // null, only exists decides.
            if (!file.exists() || file.getLocation() != null && file.getLocation().toFile().length() == 0) {
                // Without the FIND_CREATE bit (8) the find fails. With it, an empty node of the
                // folder's type is made instead.
                if ((options & FIND_CREATE) == 0) {
                    _lastFindReason = "File not found: " + file.getFullPath();
                    return null;
                }
                node = (BaseMainNode)type.createNode();
                node.setName(BaseTypeNode.getNameSansExtension(file));
            }
            else {
                try (InputStream in = file.getContents(true)) {
                    node = readMainNode(in);
                }
                // Counts only files actually read, never cache hits or created nodes. A file
                // rejected for its type below still counts.
                _loadCount++;
                // A node whose type differs from the folder's type is neither cached nor returned.
                if (node.getBaseTypeNode() != type) {
                    _lastFindReason = file.getFullPath() + " holds a " + node.getBaseTypeNode().getName()
                                      + ", not a " + type.getName();
                    return null;
                }
            }
        }
        catch (Exception e) {
            _lastFindReason = e;
            return null;
        }
        node.setResource(file);
        // Only a node whose file exists is marked clean; one created for a missing file is not.
        if (file.exists())
            node.getReposDelegate().markClean();
        _mainNodes.put(file, node);
        return node;
    }

    public BaseMainNode findMainNodeFullPath(String fullPath)
    {
        IPath path = new Path(fullPath);
        if (path.getFileExtension() == null)
            path = path.addFileExtension(BaseTypeNode.EXTENSION);
        return findMainNode(getWorkspaceRoot().getFile(path));
    }

    public Object getLastFindMainNodeReason()
    {
        return _lastFindReason;
    }

    protected BaseMainNode readMainNode(InputStream in) throws Exception
    {
        BaseNode node = NodeXml.read(in, this);
        // Anything but a main node is rejected with an exception, which both callers store as the
        // failure reason.
        if (!(node instanceof BaseMainNode))
            throw new IllegalArgumentException("Not a main node: " + node.getBaseTypeNode());
        return (BaseMainNode)node;
    }

    /** Reads a node from in; with a project, its resource is name in that project. Not cached. */
    public BaseMainNode materializeMainNode(InputStream in, String name, IProject project)
    {
        try {
            BaseMainNode node = readMainNode(in);
            // Only the last segment of name becomes the node name, while the full name is the
            // resource's project-relative path. The node is never cached.
            if (name != null)
                node.setName(BaseTypeNode.removeExtensionStatic(new Path(name).lastSegment()));
            if (project != null && name != null)
                node.setResource(project.getFile(name));
            node.getReposDelegate().markClean();
            return node;
        }
        catch (Exception e) {
            _lastFindReason = e;
            return null;
        }
    }

    public void forgetMainNode(BaseMainNode node)
    {
        forgetMainNode(node, 0);
    }

    /** Drops node from the cache; the next find reads its file again. */
    public void forgetMainNode(BaseMainNode node, int options)
    {
        if (node.getResource() != null)
            _mainNodes.remove(node.getResource(), node);
        if (node instanceof BaseMainNodeImpl)
            ((BaseMainNodeImpl)node)._forgotten = true;
    }

    public void addMainNode(BaseMainNode node)
    {
        if (node instanceof BaseMainNodeImpl)
            ((BaseMainNodeImpl)node)._forgotten = false;
        _mainNodes.put(node.getResource(), node);
    }

    public boolean isCached(IFile file)
    {
        return _mainNodes.containsKey(file);
    }

    public URL getResource(String name)
    {
        return AppRuntimeImpl.class.getClassLoader().getResource(name);
    }

    public void showError(String message, Exception ex)
    {
        // Without an editor, the error goes to the platform log of this class's bundle.
        if (_editor != null)
            _editor.showError(message, ex);
        else
            Platform.getLog(AppRuntimeImpl.class).error(message, ex);
    }
}
