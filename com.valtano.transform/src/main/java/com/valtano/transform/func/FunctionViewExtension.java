package com.valtano.transform.func;

import com.valtano.gui.GuiAppEditor;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.ViewPart;

/**
 * A pane of the Functions view (editor.EditorFuncView), contributed through the extension point
 * FunctionViewExtensionManager.EXTENSION_POINT. The view shows the pane whose editor id is that of
 * the active editor, else the one default pane.
 */
public interface FunctionViewExtension
{
    /** The id of the editor this pane serves; also keys its favorites. */
    String getEditorId();

    boolean isDefaultExtension();

    /** Called once before createControl. */
    void init(GuiAppEditor editor, ViewPart funcView, FavoriteFunctions favorites);

    void createControl(Composite parent);

    Control getControl();

    /** The tree of functions; the view adds and removes its FavoritesFilter on it. */
    TreeViewer getTreeViewer();

    void extensionShown();

    void extensionHidden();

    void refresh();

    void setFocus();

    void dispose();
}
