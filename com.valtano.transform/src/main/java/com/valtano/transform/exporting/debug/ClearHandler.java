/*
 * Forwards the clear command to the active debug view, which does the clearing; the handler keeps
 * no state.
 */
package com.valtano.transform.exporting.debug;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.handlers.HandlerUtil;

public class ClearHandler extends AbstractHandler {

    public static final String CMD_ID = "com.valtano.transform.exporting.debug.view.clear"; //$NON-NLS-1$

    @Override
    public Object execute(ExecutionEvent event) {
        // The active part must be that view, or the cast fails.
        StudioSchemaExporterDebugView flattenerDebugView = (StudioSchemaExporterDebugView) HandlerUtil.getActivePart(event);
        flattenerDebugView.clear();
        return null;

    }

}
