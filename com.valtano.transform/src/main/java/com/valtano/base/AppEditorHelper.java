package com.valtano.base;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Holds the application's editor, which registers itself when made.
 */
public class AppEditorHelper
{
    protected static AppEditor _editor;

    public static AppEditor getEditor()
    {
        return _editor;
    }

    public static void setEditor(AppEditor editor)
    {
        _editor = editor;
    }

    /** Shows text as the current step of the progress dialog showing now, if any. */
    public static void reportProgress(String text)
    {
        IProgressMonitor monitor = _editor == null ? null : _editor.getModalProgressMonitor();
        if (monitor != null)
            monitor.subTask(text);
    }
}
