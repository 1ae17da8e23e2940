package com.valtano.base;

import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The model over the Eclipse workspace: node types, the projects, and the main nodes of the
 * files, loaded on demand and kept (one instance per file) until forgotten.
 */
public interface AppRuntime
{
    /** findMainNode option: make a new empty node when the file is missing or empty. */
    int FIND_CREATE = 8;

    AppEditor getEditor();

    boolean isClosed();

    /** Turns off the runtime's lock checking until the matching enableLockCheck; calls nest. */
    void disableLockCheck();

    void enableLockCheck();

    /** True unless a disableLockCheck is open. */
    boolean isLockCheck();

    /** The version of the program (its bundle's version). */
    String getVersion();

    Cap getCapabilities();

    boolean hasCapability(int category, int bit);

    IWorkspaceRoot getWorkspaceRoot();

    IProject getCurrentProject();

    void setCurrentProject(IProject project);

    void setCurrentProject(String projectName);

    /** True for an open project of this program (it has the runtime nature). */
    boolean isProjectSupported(IProject project);

    ProjectProperties getProjectProperties();

    NodeTypeManager getNodeTypeManager();

    /** The usage counters the runtime keeps (a runtime.TransformCounters in the program). */
    Object getCounters();

    BaseTypeNode getType(int typeNumber);

    /** The main node type of a file in a repository folder, or null. */
    BaseTypeNode getResourceType(IResource resource);

    BaseMainNode findMainNode(IFile file);

    BaseMainNode findMainNode(IFile file, Object unused, int options);

    BaseMainNode findMainNode(IFile file, Object unused, IProgressMonitor monitor, int options);

    /** Finds by workspace path, e.g. "/proj/Maps/m.xml" (the extension may be left out). */
    BaseMainNode findMainNodeFullPath(String fullPath);

    /** Why the last findMainNode returned null: a Throwable or a text. */
    Object getLastFindMainNodeReason();

    /** A main node read from a stream, not cached. */
    BaseMainNode materializeMainNode(InputStream in, String name, IProject project);

    void forgetMainNode(BaseMainNode node);

    void forgetMainNode(BaseMainNode node, int options);

    /** Caches a node made in memory (its resource set). */
    void addMainNode(BaseMainNode node);

    boolean isCached(IFile file);

    /** A resource of the program's bundles, or null. */
    URL getResource(String name);

    void showError(String message, Exception ex);
}
