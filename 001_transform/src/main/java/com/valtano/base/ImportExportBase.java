package com.valtano.base;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * The base of the importers: the main nodes one import creates are made outside any undo
 * history, saved and reported to the created-node listeners (the import wizard shows and selects
 * them), and can all be removed again when the import is cancelled.
 */
public abstract class ImportExportBase
{
    /** Main nodes created by imports since the last resetTest. */
    protected static int             _createdCount;

    protected final List<BaseMainNode> _createdNodes = new ArrayList<>();

    public static void resetTest()
    {
        _createdCount = 0;
    }

    public static int getCreatedCount()
    {
        return _createdCount;
    }

    /**
     * A new main node of type named name (without extension) in folder (a workspace path),
     * registered with the runtime; refused with a PasteException when the file exists.
     */
    protected BaseMainNode createMainNode(BaseTypeNode type, IPath folder, String name)
    {
        TreeAction action = type.createMainNodeAction(folder, null, name, "Import " + name);
        action.perform(false);
        BaseMainNode node = (BaseMainNode)action.getNewNode();
        _createdNodes.add(node);
        _createdCount++;
        return node;
    }

    /** Saves node and tells the created-node listeners its path. */
    protected void finishMainNode(BaseMainNode node)
    {
        node.doSave(0);
        node.getBaseTypeNode().finishCreateNode(node);
    }

    /** The main nodes this importer created, in order. */
    public List<BaseMainNode> getCreatedNodes()
    {
        return _createdNodes;
    }

    /** Removes every node this importer created: forgotten by the runtime, its file deleted. */
    protected void deleteCreatedNodes() throws CoreException
    {
        for (int i = _createdNodes.size() - 1; i >= 0; i--) {
            BaseMainNode node = _createdNodes.remove(i);
            node.getRuntime().forgetMainNode(node);
            IFile file = node.getResource();
            if (file != null && file.exists())
                file.delete(true, null);
        }
    }
}
