/*
 * Holds the runtime engine's workspace model with lookups by path, a lazily made importer factory,
 * lists of projects by read-only state, and a reentrant run lock. findStruct and findMap both
 * resolve through findInProject, each under its own repository folder. They narrow the result by
 * type, so a node of another kind at the path gives null. The constructor replaces the base
 * counters with a TransformCounters.
 */
package com.valtano.transform.runtime;

import com.valtano.base.AppEditor;
import com.valtano.base.BaseMainNode;
import com.valtano.base.Cap;
import com.valtano.transform.func.FuncLibrary;
import com.valtano.transform.func.FuncNode;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.struct.StructNode;

import com.valtano.base.ResourceHelper;
import com.valtano.transform.importing.ImporterTypeFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.core.resources.ResourcesPlugin;

import org.eclipse.core.resources.IProject;

/**
 * The designer's runtime engine: the workspace model with the node types of structures, maps and
 * functions, the function library, and the lock under which runs happen.
 */
public class RuntimeEngineImpl extends com.valtano.base.AppRuntimeImpl implements RuntimeEngineInternal
{
    /**
     * Reentrant, so the thread holding it may lock again; each lock needs a matching unlock on
     * that thread.
     */
    protected final ReentrantLock _lock = new ReentrantLock();
    protected ImporterTypeFactory _importerTypeFactory;

    public RuntimeEngineImpl(AppEditor editor, Cap capabilities)
    {
        super(editor, capabilities);
        _counters = new TransformCounters();
    }

    public MapExecutionContextInternal getMapExecutionContext()
    {
        // Each call returns a new context; nothing is cached between runs.
        return new MapExecutionContextImpl(this);
    }

    public FuncNode findFunc(String path)
    {
        return FuncLibrary.find(this, path);
    }

    public StructNode findStruct(IProject project, String path)
    {
        BaseMainNode n = findInProject(project, path, "Structures");
        // A node of another kind at the path gives null instead of a failed cast.
        return (n instanceof StructNode) ? (StructNode)n : null;
    }

    public MapNode findMap(IProject project, String path)
    {
        BaseMainNode n = findInProject(project, path, "Maps");
        return (n instanceof MapNode) ? (MapNode)n : null;
    }

    /**
     * A main node by a path under the project's repository folder (with or without a leading "/"),
     * else by a project-relative path, else (a leading "/", or no project) by a workspace path.
     */
    protected BaseMainNode findInProject(IProject project, String path, String folder)
    {
        if (path == null)
            return null;
        BaseMainNode n = null;
        if (project != null)
        {
            // Example: project P, folder Maps and path Sales/Order try /P/Maps/Sales/Order first,
            // then /P/Sales/Order. The path /Sales/Order tries /P/Maps/Sales/Order, then skips the
            // project-relative try.
            String rel = path.startsWith("/") ? path.substring(1) : path;
            n = findMainNodeFullPath("/" + project.getName() + "/" + folder + "/" + rel);
            if (n == null && !path.startsWith("/"))
                n = findMainNodeFullPath("/" + project.getName() + "/" + path);
        }
        // A found node is returned. With a project and a relative path the search stops here, even
        // on null. Otherwise, for a leading "/" or a null project, the path is used as a workspace
        // path as given.
        return n != null || project != null && !path.startsWith("/") ? n : findMainNodeFullPath(path);
    }

    /**
     * Synchronized so that callers racing on the first use get one shared factory.
     */
    public synchronized ImporterTypeFactory getImporterTypeFactory()
    {
        if (_importerTypeFactory == null)
            _importerTypeFactory = new ImporterTypeFactory(this);
        return _importerTypeFactory;
    }

    public IProject[] getWritableProjects()
    {
        List<IProject> l = new ArrayList<>();
        for (IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects())
        {
            // Closed projects are left out here and in getBuiltinProject.
            if (p.isOpen() && !ResourceHelper.isReadOnly(p))
                l.add(p);
        }
        return l.toArray(new IProject[0]);
    }

    public IProject getBuiltinProject()
    {
        for (IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects())
        {
            // Returns the first open read-only project in the workspace's order; any further
            // read-only project is not returned.
            if (p.isOpen() && ResourceHelper.isReadOnly(p))
                return p;
        }
        return null;
    }

    public void lock()
    {
        _lock.lock();
    }

    public void unlock()
    {
        // ReentrantLock throws IllegalMonitorStateException when the calling thread does not hold
        // the lock.
        _lock.unlock();
    }
}
