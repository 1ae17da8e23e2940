/*
 * Opens the platform search dialog on the com.valtano.transform.searchPage page for the window
 * this delegate was given: init stores the window, run passes it to the dialog, and dispose drops
 * it.
 */
package com.valtano.transform.editor.search;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * This is the action that opens the search dialog on the data mapper search page.
 */
public class OpenDataMapperSearchPageAction implements IWorkbenchWindowActionDelegate {

    protected IWorkbenchWindow _window;

    public void init(IWorkbenchWindow window) {
        _window = window;
    }

    public void run(IAction action) {
        // Relies on init having run first, so that the dialog opens in that window.
        NewSearchUI.openSearchDialog(_window, "com.valtano.transform.searchPage");
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }

    public void dispose() {
        _window = null;
    }
}
