/*
 * Command handler that expands everything in the debug view.
 */
package com.valtano.transform.editor.flattener.debug;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.handlers.HandlerUtil;

public class ExpandAllHandler extends AbstractHandler {

    public static final String CMD_ID = "com.valtano.transform.editor.rem.debug.ExpandAllHandler";

    public ExpandAllHandler() {
    }

    @Override
    public Object execute(ExecutionEvent event) {
        // The active part is cast without a check, so the command must run with the debug view
        // active; the result is always null.
        REMEditorDebugView view = (REMEditorDebugView) HandlerUtil
                .getActivePart(event);
        view.expandAll();
        return null;
    }
}
