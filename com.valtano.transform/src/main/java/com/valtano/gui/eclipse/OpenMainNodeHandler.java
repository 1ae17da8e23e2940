package com.valtano.gui.eclipse;

import com.valtano.base.AppEditor;
import com.valtano.base.AppEditorHelper;
import com.valtano.base.BaseNode;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * The "open" command: opens the main node of each selected node file (or of each selected node)
 * in its editor, as the navigator does.
 */
public class OpenMainNodeHandler extends AbstractHandler
{
    @Override
    public Object execute(ExecutionEvent event)
    {
        ISelection sel = HandlerUtil.getCurrentSelection(event);
        AppEditor editor = AppEditorHelper.getEditor();
        if (!(sel instanceof IStructuredSelection) || editor == null)
            return null;
        for (Object o : ((IStructuredSelection)sel).toList()) {
            IFile file = o instanceof BaseNode ? ((BaseNode)o).getResource()
                    : Adapters.adapt(o, IFile.class);
            if (file != null)
                editor.showNode(file, 0);
        }
        return null;
    }
}
