/*
 * Command handler that clears everything held by the debug view.
 */
package com.valtano.transform.editor.flattener.debug;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.handlers.HandlerUtil;

public class ClearHandler extends AbstractHandler {

    public static final String CMD_ID = "com.valtano.transform.editor.rem.debug.ClearHandler";

    public ClearHandler() {
    }

    @Override
    public Object execute(ExecutionEvent event) {
        // The active part is cast straight to the debug view, so the command must run with that
        // view active or the cast throws; the result is always null.
        REMEditorDebugView view = (REMEditorDebugView) HandlerUtil
                .getActivePart(event);
        view.clearAll();
        return null;
    }
}
