/*
 * Pulls the locator service's current cache into the JSON location debug view and redraws it, but
 * only when that view is the active part.
 */
package com.valtano.transform.rep.json;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class JsonLocationCacheRefreshHandler extends AbstractHandler
{

  public Object execute(ExecutionEvent event) throws ExecutionException
  {
    IWorkbenchPart part = HandlerUtil.getActivePart(event);
    if (part instanceof JsonLocationDebugView)
    {
      JsonLocationDebugView view = (JsonLocationDebugView)part;
      JsonLocatorService service = JsonLocatorService.getInstance();
      // The cache must be set before refresh, which reads the field as the tree input.
      view.setCache(service.getCache());
      view.refresh();
    }
    return null;
  }
}
