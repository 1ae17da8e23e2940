package com.valtano.gui.eclipse;

import java.util.List;

import com.valtano.base.BaseTypeNode;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Lets the user choose among main node files (shown by name and folder).
 */
public class MainNodesSelectionDialog extends ElementListSelectionDialog
{
    protected boolean _okSelects;

    public MainNodesSelectionDialog(Shell shell, boolean multi, List<IFile> files)
    {
        super(shell, new LabelProvider() {
            @Override
            public String getText(Object element)
            {
                IFile f = (IFile)element;
                return BaseTypeNode.getNameSansExtension(f) + " - " //$NON-NLS-1$
                        + f.getParent().getFullPath();
            }
        });
        setMultipleSelection(multi);
        setElements(files.toArray());
    }

    /** true: OK is always allowed and gives what is selected (possibly nothing). */
    public void setOkSelects(boolean okSelects)
    {
        _okSelects = okSelects;
    }

    @Override
    protected boolean validateCurrentSelection()
    {
        if (!_okSelects)
            return super.validateCurrentSelection();
        updateStatus(org.eclipse.core.runtime.Status.OK_STATUS);
        return true;
    }
}
