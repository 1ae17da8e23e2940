/*
 * Forwards the reset-config command to the active debug view by calling its
 * resetConfigToPreferences method; the handler keeps no state between executions.
 */
package com.valtano.transform.exporting.debug;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.handlers.HandlerUtil;

public class ResetConfigToPreferencesHandler extends AbstractHandler {

    /**
     * Command identifier, exposed so other code can refer to this command.
     */
    public static final String CMD_ID = "com.valtano.transform.exporting.debug.view.resetConfig"; //$NON-NLS-1$

    @Override
    public Object execute(ExecutionEvent event) {
        StudioSchemaExporterDebugView debugView = (StudioSchemaExporterDebugView) HandlerUtil.getActivePart(event);
        debugView.resetConfigToPreferences();
        return null;
    }

}
