/*
 * Adds the dsqlmap file actions to the navigator's context menu, but only when exactly one element
 * is selected and DsqlMapFileUtils accepts it as a dsqlmap file. Any other selection leaves the
 * menu unchanged.
 */
package com.valtano.transform.editor.dsql;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.navigator.CommonActionProvider;

/** The navigator's context menu of one *.dsqlmap file: Open and Synchronize (DsqlMapPopupMenu). */
public class DsqlMapActionProvider extends CommonActionProvider
{
    @Override
    public void fillContextMenu(IMenuManager menu)
    {
        Object sel = getContext().getSelection();
        if (sel instanceof IStructuredSelection && ((IStructuredSelection)sel).size() == 1
            && DsqlMapFileUtils.isDsqlMapFile(((IStructuredSelection)sel).getFirstElement()))
            DsqlMapPopupMenu.fillContextMenu((IFile)((IStructuredSelection)sel).getFirstElement(), menu);
    }
}
