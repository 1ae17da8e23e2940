/*
 * Command handler that makes the debug view initialise its model.
 */
package com.valtano.transform.editor.flattener.debug;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.handlers.HandlerUtil;

public class InitModelHandler extends AbstractHandler {

    public static final String CMD_ID = "com.valtano.transform.editor.rem.debug.InitModelHandler";

    public InitModelHandler() {
    }

    @Override
    public Object execute(ExecutionEvent event) {
        // The active part is cast to the debug view without a check, so the command must fire only
        // from that view; it always returns null.
        REMEditorDebugView view = (REMEditorDebugView) HandlerUtil
                .getActivePart(event);
        view.initModel();
        return null;
    }
}
