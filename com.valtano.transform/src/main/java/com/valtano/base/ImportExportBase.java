package com.valtano.base;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * The base of the importers: the main nodes one import creates are made outside any undo
 * history, saved, recorded and reported to the created-node listeners (the import wizard shows
 * and selects them), and can all be removed again when the import is cancelled.
 */
public abstract class ImportExportBase
{
    /** Main nodes created by imports since the last resetTest. */
    protected static int               _createdCount;

    protected final List<BaseMainNode> _createdNodes = new ArrayList<>();

    public static void resetTest()
    {
        _createdCount = 0;
    }

    public static int getCreatedCount()
    {
        return _createdCount;
    }

    /** The main nodes this import created, in order. */
    public List<BaseMainNode> getCreatedNodes()
    {
        return _createdNodes;
    }

    /**
     * A new, empty main node of type named name (without extension) in folder (a workspace path),
     * registered with the runtime; refused with a PasteException when the file exists.
     */
    protected BaseMainNode createMainNode(BaseTypeNode type, IPath folder, String name)
    {
        TreeAction action = type.createMainNodeAction(folder, null, name, type.getName());
        action.perform(false);
        return (BaseMainNode)action.getNewNode();
    }

    /** Saves a node the import filled, records it as created and tells the created-node listeners. */
    protected void nodeCreated(BaseMainNode node)
    {
        node.doSave(0);
        _createdNodes.add(node);
        _createdCount++;
        node.getBaseTypeNode().finishCreateNode(node);
    }

    /**
     * Removes every node recorded as created: forgotten by the runtime, its file deleted. All are
     * tried; the first failure is thrown afterwards.
     */
    protected void deleteCreatedNodes() throws CoreException
    {
        CoreException failure = null;
        for (BaseMainNode node : _createdNodes) {
            node.getRuntime().forgetMainNode(node, 0);
            IFile file = node.getResource();
            try {
                if (file != null && file.exists())
                    file.delete(true, null);
            }
            catch (CoreException e) {
                if (failure == null)
                    failure = e;
            }
        }
        _createdNodes.clear();
        if (failure != null)
            throw failure;
    }
}
