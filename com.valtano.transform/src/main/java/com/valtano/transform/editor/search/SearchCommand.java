/*
 * Command handler that opens the search dialog on the com.valtano.transform.searchPage page, in
 * the workbench window of the editor that getOrCreateEditor returns.
 */
package com.valtano.transform.editor.search;

import com.valtano.transform.editor.Editor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.search.ui.NewSearchUI;

/**
 * Open the search dialog.
 */
public class SearchCommand extends AbstractHandler {

    public Object
        execute(ExecutionEvent event)
        throws ExecutionException {
        NewSearchUI.openSearchDialog(Editor.getOrCreateEditor().getWorkbenchWindow(),
                                     "com.valtano.transform.searchPage");
        // The command passes back no result value.
        return null;
    }
}
