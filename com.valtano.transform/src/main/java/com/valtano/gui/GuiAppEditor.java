/*
 * Declares what GUI code can ask of the application editor on top of AppEditor. This covers the
 * workbench objects and the display, the icon manager and preference store, the current main node
 * and selection, and running work through the display. It also covers showing messages, questions,
 * wait cursors and composite dialogs. Callers reach all of these through this one interface, so
 * code that holds an AppEditor needs a cast to GuiAppEditor to get them.
 */
package com.valtano.gui;

import com.valtano.base.AppEditor;
import com.valtano.base.BaseMainNode;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * The application editor as the GUI code sees it: the workbench it runs in, messages, progress,
 * icons and the current selection.
 */
public interface GuiAppEditor extends AppEditor
{
    Shell getShell();

    IWorkbench getWorkbench();

    IWorkbenchWindow getWorkbenchWindow();

    IWorkbenchPage getWorkbenchPage();

    Display getEffectiveDisplay();

    /**
     * Lets callers check for a GUI before using the shell, display or workbench getters above.
     */
    boolean hasGui();

    IContributionItem getContributionItem(String id);

    IconManager getIconManager();

    /** Selects (and reveals) <code>resource</code> in the navigator view; part: the part asking. */
    void selectInNavigator(IResource resource, IWorkbenchPart part);

    IPreferenceStore getPreferenceStore();

    BaseMainNode getCurrentMainNode();

    IStructuredSelection getCurrentSelection();

    boolean isEditorOpenedAndDirty(IFile file);

    /**
     * Takes a Runnable to be run by way of the display; displayAsyncExec is its asynchronous
     * counterpart.
     */
    void displaySyncExec(Runnable runnable);

    void putTextOnClipboard(String text);

    void displayAsyncExec(Runnable runnable);

    void showInfo(String title, String message);

    /**
     * The three showError overloads take a message, a Throwable, or both.
     */
    void showError(String message);

    void showError(Throwable ex);

    void showError(String message, Throwable ex);

    boolean showQuestion(String title, String message);

    /**
     * The overloads with an int take extra options that the implementation interprets; the
     * Progress forms add a title.
     */
    void showWaitCursorWhile(Runnable runnable);

    void showWaitCursorWhile(Runnable runnable, int options);

    void showWaitCursorWhileProgress(Runnable runnable, String title);

    void showWaitCursorWhileProgress(Runnable runnable, String title, int options);

    /**
     * The short form leaves the button labels and blocking to the implementation; both forms
     * return an int result.
     */
    int showCompositeDialog(CompositeDialogPanel panel, String title, int maxOutput);

    int showCompositeDialog(CompositeDialogPanel panel, String title, int maxOutput, String okLabel,
            String cancelLabel, boolean block);
}
