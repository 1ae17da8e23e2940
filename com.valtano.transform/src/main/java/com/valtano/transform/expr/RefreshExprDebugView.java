/*
 * Command handler that casts the part active when the command runs to ExprDebugView and calls
 * refresh, which shows the linked editor's selected expression.
 */
package com.valtano.transform.expr;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.handlers.HandlerUtil;

public class RefreshExprDebugView extends AbstractHandler {

    public static final String CMD_ID = "org.talend.transform.expression.debug.view.refresh";

    @Override
    public Object execute(ExecutionEvent event) {
        ExprDebugView exprDebugView = (ExprDebugView) HandlerUtil.getActivePart(event);
        exprDebugView.refresh();
        return null;
    }

}
