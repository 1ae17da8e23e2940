/*
 * Command handler that asks the debug view to select a pivot.
 */
package com.valtano.transform.editor.flattener.debug;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.handlers.HandlerUtil;

public class SelectPivotHandler extends AbstractHandler {

    public static final String CMD_ID = "com.valtano.transform.editor.rem.debug.SelectPivotHandler";

    @Override
    public Object execute(ExecutionEvent event) {
        // Casts the active part to the debug view and delegates to selectPivot; the command result
        // is always null.
        REMEditorDebugView view = (REMEditorDebugView) HandlerUtil.getActivePart(event);
        view.selectPivot();
        return null;
    }
}
