/*
 * Clears the shared locator service's cache and empties the JSON location debug view when that
 * view is the active part; otherwise the command does nothing.
 */
package com.valtano.transform.rep.json;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class JsonLocationCacheClearHandler extends AbstractHandler
{

  public Object execute(ExecutionEvent event) throws ExecutionException
  {
    IWorkbenchPart part = HandlerUtil.getActivePart(event);
    if (part instanceof JsonLocationDebugView)
    {
      JsonLocationDebugView view = (JsonLocationDebugView)part;

      JsonLocatorService service = JsonLocatorService.getInstance();
      service.clearCache();
      // The view holds its own reference to the cached tree, so that reference must be dropped
      // too.
      view.setCache(null);
      view.refresh();
    }
    return null;
  }
}
