/*
 * Command handler that toggles how the debug view displays types.
 */
package com.valtano.transform.editor.flattener.debug;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.handlers.HandlerUtil;

public class DisplayTypesHandler extends AbstractHandler {

    public static final String CMD_ID = "com.valtano.transform.editor.rem.debug.DisplayTypesHandler";

    @Override
    public Object execute(ExecutionEvent event) {
        // The active part must be the debug view; the handler delegates to switchDisplayTypes and
        // always returns null as the command result.
        REMEditorDebugView view = (REMEditorDebugView) HandlerUtil.getActivePart(event);
        view.switchDisplayTypes();
        return null;
    }

}
