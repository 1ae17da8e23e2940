/*
 * Expands every node of the JSON location debug view's tree when that view is the active part;
 * with any other active part the command does nothing.
 */
package com.valtano.transform.rep.json;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class JsonLocationCacheExpandAllHandler extends AbstractHandler
{

  public Object execute(ExecutionEvent event) throws ExecutionException
  {
    IWorkbenchPart part = HandlerUtil.getActivePart(event);
    if (part instanceof JsonLocationDebugView)
    {
      JsonLocationDebugView view = (JsonLocationDebugView)part;
      view.expandAll();
    }
    // AbstractHandler's contract requires null as the execute result.
    return null;
  }
}
