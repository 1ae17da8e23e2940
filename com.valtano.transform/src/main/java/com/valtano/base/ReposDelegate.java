package com.valtano.base;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The repository side of a main node: its dirty state and writing it to its file. The dirty
 * state counts changes: each edit adds one, each undo takes one back, so undoing back to the
 * saved state makes the node clean again.
 */
public class ReposDelegate
{
    /** Number of main nodes written since the last resetTest. */
    protected static int    _saveCount;

    protected BaseMainNode  _mainNode;
    protected int           _changeCount;
    /** Change count at the last save or load; -1 when no state equals the file any more. */
    protected int           _savedCount;
    protected boolean       _saved;
    protected boolean       _ignoreSetDirty;
    protected int           _actionDepth;

    public static void resetTest()
    {
        _saveCount = 0;
    }

    public ReposDelegate(BaseMainNode mainNode)
    {
        _mainNode = mainNode;
    }

    public boolean isDirty()
    {
        return _changeCount != _savedCount;
    }

    public boolean isSaved()
    {
        return _saved;
    }

    public boolean isIgnoreSetDirty()
    {
        return _ignoreSetDirty;
    }

    public boolean startIgnoreSetDirty()
    {
        boolean previous = _ignoreSetDirty;
        _ignoreSetDirty = true;
        return previous;
    }

    public void endIgnoreSetDirty(boolean previous)
    {
        _ignoreSetDirty = previous;
    }

    /** A change made outside an action (counted unless dirty marking is off). */
    public void changed(int delta)
    {
        if (_actionDepth > 0 || _ignoreSetDirty)
            return;
        count(delta, true);
    }

    void beginAction()
    {
        _actionDepth++;
    }

    /** redo: the action ran before, so it brings back a state that undo left. */
    void endAction(int delta, boolean redo)
    {
        if (--_actionDepth == 0)
            count(delta, !redo);
    }

    protected void count(int delta, boolean newChange)
    {
        if (newChange && delta > 0 && _changeCount < _savedCount)
            _savedCount = -1; // the saved state cannot be reached again by undo
        boolean wasDirty = isDirty();
        _changeCount += delta;
        fireDirty(wasDirty);
    }

    protected void fireDirty(boolean wasDirty)
    {
        AppEditor editor = _mainNode.getRuntime() == null ? null : _mainNode.getRuntime().getEditor();
        if (wasDirty != isDirty() && editor != null && !editor.isSuppressMarkingDirty())
            editor.setDirty(_mainNode, isDirty());
    }

    /** The node now equals its file (just read or written). */
    public void markClean()
    {
        boolean wasDirty = isDirty();
        _savedCount = _changeCount;
        _saved = true;
        fireDirty(wasDirty);
    }

    /** Writes the main node as XML into its file, creating the file and its folders if needed. */
    public void save(IProgressMonitor monitor) throws CoreException
    {
        IFile file = _mainNode.getResource();
        byte[] bytes = NodeXml.toBytes(_mainNode);
        ResourceHelper.createFolders(file.getParent());
        if (file.exists())
            file.setContents(new ByteArrayInputStream(bytes), true, true, monitor);
        else
            file.create(new ByteArrayInputStream(bytes), true, monitor);
        _saveCount++;
        markClean();
        // Our own write is not a change "on the local file system" for the node's open editor
        if (_mainNode.getRuntime() != null && _mainNode.getRuntime().getEditor() != null)
            _mainNode.getRuntime().getEditor().updateCurrentEditorModificationStamp(_mainNode);
    }

    public void printState(StringBuilder sb)
    {
        sb.append("node=").append(_mainNode.getName())
            .append(" changes=").append(_changeCount)
            .append(" saved=").append(_savedCount)
            .append(" dirty=").append(isDirty())
            .append(" ignoreSetDirty=").append(_ignoreSetDirty)
            .append(" saves=").append(_saveCount).append('\n');
    }
}
