/*
 * Command handler that empties the expression debug view: it casts the part active when the
 * command runs to ExprDebugView, calls clear, and returns null.
 */
package com.valtano.transform.expr;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.handlers.HandlerUtil;

public class ClearExprDebugView extends AbstractHandler {
    public static final String CMD_ID = "org.talend.transform.expression.debug.view.clear";

    @Override
    public Object execute(ExecutionEvent event) {
        ExprDebugView exprDebugView = (ExprDebugView) HandlerUtil.getActivePart(event);
        exprDebugView.clear();
        return null;
    }

}
