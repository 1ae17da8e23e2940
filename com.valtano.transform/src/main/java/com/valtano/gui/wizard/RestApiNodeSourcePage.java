/*
 * A source page whose panel shows only the workspace node line; the file itself is chosen in a
 * tree dialog that pageOpened opens. The dialog starts at the inherited getFolder(), hides folders
 * whose names start with a dot, and shows only files whose extension matches _workspaceNode. The
 * chosen file's full workspace path becomes the system id of the new InputSource and is shown in
 * the page's text. The dialog's buttons are then updated.
 */
package com.valtano.gui.wizard;

import com.valtano.gui.Messages;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.xml.sax.InputSource;

/**
 * The page choosing a REST API definition file of the workspace; the workspace node is the file
 * extension offered. The input source's system id is the file's full workspace path.
 */
public class RestApiNodeSourcePage extends WorkSpaceNodeSourcePage
{
    public RestApiNodeSourcePage()
    {
        super("RestApiNodeSourcePage"); //$NON-NLS-1$
        setTitle(Messages.RestApiNodeSourcePage_Title);
        // The page starts incomplete.
        setPageComplete(false);
    }

    @Override
    public void createControl(Composite parent)
    {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout());
        // The holder gets the panel before its content is added.
        if (_imageHolder != null)
            _imageHolder.addCurrentPanel(panel);
        addWorkspaceNode(panel, _workspaceNodeLabel, Messages.RestApiNodeSourcePage_None);
        setControl(panel);
    }

    /** Opens the chooser of definition files. */
    @Override
    public void pageOpened()
    {
        ElementTreeSelectionDialog d = new ElementTreeSelectionDialog(getPrentShell(),
                new WorkbenchLabelProvider(), new WorkbenchContentProvider());
        d.setTitle(getTitle());
        d.setAllowMultiple(false);
        d.setInput(getFolder());
        d.addFilter(new ViewerFilter() {
            @Override
            public boolean select(Viewer viewer, Object parent, Object element)
            {
                if (element instanceof IContainer)
                    return !((IContainer)element).getName().startsWith("."); //$NON-NLS-1$
                // Without _workspaceNode every file is shown; otherwise the extension must match
                // ignoring case, e.g. "json" shows api.JSON, and a file without extension never
                // matches.
                return _workspaceNode == null || element instanceof IFile
                        && String.valueOf(_workspaceNode).equalsIgnoreCase(
                                ((IFile)element).getFileExtension());
            }
        });
        // OK is enabled only for exactly one file; the error status has an empty message.
        d.setValidator(sel -> sel.length == 1 && sel[0] instanceof IFile ? Status.OK_STATUS
                : new Status(IStatus.ERROR, "com.valtano.gui", "")); //$NON-NLS-1$ //$NON-NLS-2$
        // Cancel, or a result that is not a file, leaves the input source and text unchanged.
        if (d.open() != Window.OK || !(d.getFirstResult() instanceof IFile))
            return;
        String path = ((IFile)d.getFirstResult()).getFullPath().toString();
        // Example: the system id is a workspace path such as /P/api/pets.json, not a file system
        // location.
        setInputSource(new InputSource(path));
        setSelectedApiDescriptionText(NLS.bind(Messages.RestApiNodeSourcePage_Selected, path));
        // The buttons are refreshed so the new input is reflected in Next and Finish.
        if (getContainer() != null)
            getContainer().updateButtons();
    }
}
