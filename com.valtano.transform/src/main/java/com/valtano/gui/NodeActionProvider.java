package com.valtano.gui;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.BaseNode;

/**
 * The navigator menu of a file holding a main node: the items its type's GUI handler adds outside
 * the node trees (a structure's Generate Sample, ...), with the node loaded and current.
 */
public class NodeActionProvider extends CommonActionProvider
{
    public void fillContextMenu(IMenuManager menu)
    {
        AppEditorImpl editor = (AppEditorImpl)AppEditorHelper.getEditor();
        IStructuredSelection sel = (IStructuredSelection)getContext().getSelection();
        if (editor == null || sel.size() != 1 || !(sel.getFirstElement() instanceof IFile)
            || editor.getRuntime().findMainNode((IFile)sel.getFirstElement()) == null)
            return;
        editor.getPartActions().setupActions(
            (CommonNavigator)((ICommonViewerWorkbenchSite)getActionSite().getViewSite()).getPart(), sel);
        BaseNode node = editor.getPartActions().getCurrentNode();
        if (node != null && node.getBaseTypeNode().getGuiHandler() instanceof GuiHandler)
            ((GuiHandler)node.getBaseTypeNode().getGuiHandler()).initPopup(menu, null, false);
    }
}
