package com.valtano.base;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A node stored as one XML file in the repository folder of its type.
 */
public interface BaseMainNode extends BaseNode
{
    void setResource(IFile file);

    String getIdentifyingPathSansExt();

    String getFullIdentifyingPathSansExt();

    /** The top node of the content (the main node itself unless a subclass holds a root). */
    BaseNode getMainNodeRoot();

    ReposDelegate getReposDelegate();

    boolean isDirty();

    /** True once the node has been written to (or read from) its file. */
    boolean isSaved();

    boolean isAllowOpen();

    void doOpen();

    void doClose();

    boolean isOpen();

    void doSave(int options);

    void doSave(int options, Object target, IProgressMonitor monitor);

    /** Saves, reporting failure to the user. */
    void uiSave();

    /** Opens the node in its editor. */
    void uiOpen();

    /** Opens the properties dialog of the node's file (for nodes that have no editor). */
    void uiProperties();

    /** Stops dirty marking; returns the previous state for endIgnoreSetDirty. */
    boolean startIgnoreSetDirty();

    void endIgnoreSetDirty(boolean previous);
}
