/*
 * Forwards the restore-default-config command to the active debug view through its
 * restoreDefaultConfig method; the handler itself stores nothing.
 */
package com.valtano.transform.exporting.debug;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.handlers.HandlerUtil;

public class RestoreDefaultConfigHandler extends AbstractHandler {

    public static final String CMD_ID = "com.valtano.transform.exporting.debug.view.restoreDefaultConfig"; //$NON-NLS-1$

    @Override
    public Object execute(ExecutionEvent event) {
        // The cast assumes the debug view is the active part when the command runs.
        StudioSchemaExporterDebugView debugView = (StudioSchemaExporterDebugView) HandlerUtil.getActivePart(event);
        debugView.restoreDefaultConfig();
        return null;
    }

}
