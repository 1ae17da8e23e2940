/*
 * Forwards the flatten command to the active debug view, whose flatten method does all the work;
 * nothing is kept between calls.
 */
package com.valtano.transform.exporting.debug;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.handlers.HandlerUtil;

public class FlattenHandler extends AbstractHandler {

    public static final String CMD_ID = "com.valtano.transform.exporting.debug.view.flatten"; //$NON-NLS-1$

    @Override
    public Object execute(ExecutionEvent event) {
        // Works only while that debug view is the active part.
        StudioSchemaExporterDebugView flattenerDebugView = (StudioSchemaExporterDebugView) HandlerUtil.getActivePart(event);
        flattenerDebugView.flatten();
        return null;
    }

}
