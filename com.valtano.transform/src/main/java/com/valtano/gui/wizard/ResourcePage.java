/*
 * A wizard page with a tree of the workspace, filtered to documents, in which the user selects one
 * file. The tree's selection listener stores the file and keeps the page complete exactly while a
 * file, not a folder, is selected. getContainerFullPath then gives that file's full path, or null.
 */
package com.valtano.gui.wizard;

import com.valtano.base.AppEditor;
import com.valtano.gui.GuiUtils;
import com.valtano.gui.Messages;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * A page choosing one workspace file that is not a node (a document), starting at the selection.
 */
public class ResourcePage extends WizardPage
{
    protected AppEditor            _editor;
    protected String               _kind;
    protected IStructuredSelection _selection;
    /**
     * The selected file; null when the selection is empty or is not a file.
     */
    protected IFile                _file;

    /**
     * @param pageName the page's name
     * @param kind what is chosen, for the messages (e.g. "document")
     * @param options the chooser options (64: a file is picked)
     */
    public ResourcePage(AppEditor editor, String pageName, String kind, int options,
            IStructuredSelection selection)
    {
        super(pageName);
        _editor = editor;
        _kind = kind;
        _selection = selection;
        // The page stays incomplete until a file is selected.
        setPageComplete(false);
    }

    /** The full path of the chosen file. */
    public IPath getContainerFullPath()
    {
        // The path of the file itself, not of its folder.
        return _file == null ? null : _file.getFullPath();
    }

    @Override
    public void createControl(Composite parent)
    {
        TreeViewer viewer = new TreeViewer(parent, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL
                | SWT.V_SCROLL);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.heightHint = 300;
        viewer.getControl().setLayoutData(gd);
        viewer.setContentProvider(new WorkbenchContentProvider());
        viewer.setLabelProvider(new WorkbenchLabelProvider());
        viewer.setComparator(new ViewerComparator());
        // The repository filter limits the tree to documents.
        viewer.addFilter(GuiUtils.getReposObjectFilter(_editor.getRuntime(), null,
                GuiUtils.REPOS_DOCUMENTS));
        viewer.setInput(_editor.getRuntime().getWorkspaceRoot());
        viewer.addSelectionChangedListener(e -> {
            Object o = ((IStructuredSelection)e.getSelection()).getFirstElement();
            // Selecting a folder clears the file, so the page becomes incomplete again.
            _file = o instanceof IFile ? (IFile)o : null;
            setPageComplete(_file != null);
        });
        setMessage(NLS.bind(Messages.ResourcePage_Select, _kind));
        if (_selection != null && !_selection.isEmpty()) {
            // Each selected element is expanded one level before selecting, so its children are
            // built in the tree.
            for (Object o : _selection.toList())
                viewer.expandToLevel(o, 1);
            // Selecting fires the listener, so a selected file makes the page complete at once.
            viewer.setSelection(_selection, true);
        }
        setControl(viewer.getControl());
    }
}
