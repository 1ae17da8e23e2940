/*
 * Forwards the copy command to the active debug view, which performs the clipboard copy; the
 * handler itself holds no state.
 */
package com.valtano.transform.exporting.debug;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.handlers.HandlerUtil;

public class CopyToClipboardHandler extends AbstractHandler {

    public static final String CMD_ID = "com.valtano.transform.exporting.debug.view.copy"; //$NON-NLS-1$

    @Override
    public Object execute(ExecutionEvent event) {
        StudioSchemaExporterDebugView flattenerDebugView = (StudioSchemaExporterDebugView) HandlerUtil.getActivePart(event);
        flattenerDebugView.copyToClipboard();
        // Null is returned because the command yields no result.
        return null;
    }

}
