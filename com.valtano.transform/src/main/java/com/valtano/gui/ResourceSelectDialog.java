package com.valtano.gui;

import com.valtano.base.AppEditor;
import com.valtano.base.AppEditorHelper;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Lets the user choose a workspace resource of a repository (e.g. a structure file) and hands the
 * choice to a {@link SetValue}.
 */
public class ResourceSelectDialog
{
    /** Receives the chosen resource. */
    public interface SetValue
    {
        void setValue(Object value);
    }

    /** When set, showDialog opens nothing and gives this value (tests). */
    public static Object _testValue;

    public static void resetTest()
    {
        _testValue = null;
    }

    /**
     * @param root the container whose children are shown
     * @param options the chooser options of the callers (32: children of the root at the top)
     * @param initial the resource selected first, or null
     * @param reposType the repository folder whose main nodes are offered (e.g. "Structures"), or
     *            null for any
     * @param fileRequired only a file may be chosen
     * @param dirOnly only folders are shown and may be chosen
     * @param documents the files that are not main nodes are offered instead
     */
    public static void showDialog(Shell shell, String title, IContainer root, Object initial,
            int options, String reposType, SetValue setValue, boolean fileRequired,
            boolean dirOnly, boolean documents)
    {
        if (_testValue != null) {
            setValue.setValue(_testValue);
            return;
        }
        ElementTreeSelectionDialog d = new ElementTreeSelectionDialog(shell,
                new WorkbenchLabelProvider(), new WorkbenchContentProvider());
        d.setTitle(title);
        d.setMessage(title);
        d.setAllowMultiple(false);
        d.setHelpAvailable(false);
        d.setInput(root);
        AppEditor editor = AppEditorHelper.getEditor();
        if (editor != null && editor.getRuntime() != null)
            d.addFilter(GuiUtils.getReposObjectFilter(editor.getRuntime(), reposType, dirOnly,
                    documents));
        d.setValidator(sel -> sel.length == 1 && (dirOnly ? sel[0] instanceof IContainer
                : !fileRequired || sel[0] instanceof IFile) ? Status.OK_STATUS
                : new Status(IStatus.ERROR, "com.valtano.gui", ""));
        if (initial != null)
            d.setInitialSelection(initial);
        if (d.open() == Window.OK && d.getFirstResult() != null)
            setValue.setValue(d.getFirstResult());
    }
}
