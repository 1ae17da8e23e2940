package com.valtano.base;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;

/**
 * Hooks around main nodes: editor opening, and the paths of the main nodes created while a
 * created-node-path listener is registered (importers report what they made).
 */
public class MainNodeListener
{
    protected final List<ICreatedNodePathListener> _pathListeners = new CopyOnWriteArrayList<>();

    /** False cancels the opening of the editor: the file is gone. */
    public boolean beforeEditorOpen(IFile file)
    {
        return file != null && file.exists();
    }

    public void addCreatedNodePathListener(ICreatedNodePathListener listener)
    {
        _pathListeners.add(listener);
    }

    public void removeCreatedNodePathListener(ICreatedNodePathListener listener)
    {
        _pathListeners.remove(listener);
    }

    /** Called when a main node has been created; path is its full identifying path. */
    public void mainNodeCreated(String path)
    {
        for (ICreatedNodePathListener l : _pathListeners)
            l.addNewCreatedNodePath(path);
    }
}
