/*
 * Command handler that clears the active part, which must be a TreeMapperDebugView because it is
 * cast without a check.
 */
package com.valtano.transform.treemapper.debug;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Clear the view
 */
public class ClearHandler extends AbstractHandler
{

	@Override
	public Object execute(ExecutionEvent event)
	{
		TreeMapperDebugView view = (TreeMapperDebugView)HandlerUtil.getActivePart(event);
		view.clear();
		return null;
	}

}
