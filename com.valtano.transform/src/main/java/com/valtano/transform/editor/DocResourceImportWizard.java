/*
 * Runs a one-page wizard in which the user picks a workspace file as a sample document, starting
 * from the current project's "Sample Data" folder. runImport builds the wizard, shows it modally
 * and returns it, so the caller can read getDocNode afterwards; the chosen file stays null unless
 * Finish completes. On finish the file is handed either to a new-struct wizard or written as the
 * full path on the doc ref.
 */
package com.valtano.transform.editor;

import com.valtano.base.AppEditor;
import com.valtano.base.ResourceHelper;
import com.valtano.gui.wizard.PrevPageTrackingWizard;
import com.valtano.gui.wizard.ResourcePage;
import com.valtano.transform.TransformPlugin;
import com.valtano.transform.doc.DocRefNode;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wizard to select a workspace resource as a sample document.
 */
public class DocResourceImportWizard extends PrevPageTrackingWizard
{
    private static final Logger _log = LoggerFactory
        .getLogger(DocResourceImportWizard.class);

    protected AppEditor _editor;

    protected ResourcePage _resourcePage;

    protected IFile _docHolderNode;

    protected DocRefNode _docRef;

    protected String _introText;

    /**
     * The chosen document node.
     */
    protected IFile _docNode;

    /**
     * When set, performFinish gives the chosen file to this wizard instead of the doc ref;
     * runImport always passes null here.
     */
    protected NewStructWizard _newStructWizard;

    protected int _treeActionOptions;

    public DocResourceImportWizard(AppEditor editor, IFile docHolderNode,
        DocRefNode docRef, String introText, NewStructWizard newStructWizard)
    {
        _editor = editor;
        // A null intro falls back to a generic select-document message.
        if (introText == null)
            _introText = GuiMessages.DocResourceImportWizard_SelectDocument;
        else
            _introText = introText;
        _docHolderNode = docHolderNode;
        _docRef = docRef;
        _newStructWizard = newStructWizard;

        // Dialog store
        setDialogSettings(TransformPlugin.getDefault().getDialogSettings());
    }

    public static DocResourceImportWizard runImport(AppEditor editor,
        IFile docHolderNode, DocRefNode docRef, String title, String introText,
        int treeActionOptions)
    {
        DocResourceImportWizard wizard = new DocResourceImportWizard(editor, docHolderNode,
            docRef, introText, null);
        wizard._treeActionOptions = treeActionOptions;

        // The parent shell comes from Editor.getEditor(), not from the editor argument. The title
        // is set after create() because the shell exists only then, and open() blocks until the
        // dialog closes.
        WizardDialog wd = new WizardDialog(Editor.getEditor().getShell(), wizard);
        wd.setBlockOnOpen(true);
        wd.create();
        if (title != null) {
            wd.getShell().setText(title);
        }
        wd.open();

        return wizard;
    }

    @Override
    public void addPages()
    {

        // We'll look at the "Sample Data" folder of the current project
        IProject project = _editor.getRuntime().getCurrentProject();
        // Without a current project the first workspace project is used, so the workspace must
        // contain at least one project.
        if (project == null) {
            project = _editor.getRuntime().getWorkspaceRoot().getProjects()[0];
        }

        IFolder projectFolder = ResourceHelper.getProjectFolder(project,
            "Sample Data", _editor.getRuntime());

        IStructuredSelection sel = new StructuredSelection(projectFolder);

        // The page opens with the Sample Data folder preselected.
        addPage(_resourcePage = new ResourcePage(_editor,
            GuiMessages.DocResourceImportWizard_SampleDocument,
            GuiMessages.DocResourceImportWizard_document, 64,
            sel));
        _resourcePage.setTitle(GuiMessages.DocResourceImportWizard_SelectSampleTitle);

    }

    @Override
    public boolean canFinish()
    {
        // Finish is enabled exactly when the resource page reports that it is complete.
        return _resourcePage.isPageComplete();
    }

    @Override
    public boolean performFinish()
    {

        // The page's container full path is resolved against the workspace root, and the member
        // found there must be a file for the cast to succeed.
        _docNode = (IFile)_editor.getRuntime().getWorkspaceRoot()
            .findMember(_resourcePage.getContainerFullPath());

        // If we were called from the new struct wizard, set resource there (it
        // is used
        // to create the struct) otherwise set the docref if it was supplied
        if (_newStructWizard != null) {
            _newStructWizard._docResource = _docNode;
        }
        else if (_docRef != null) {
            _docRef.setDocFullPath(_docNode.getFullPath());
            _docRef.modified(0);
        }

        return true;
    }

    public IFile getDocNode()
    {
        return _docNode;
    }

    /**
     * Exposes the resource page to callers that need its state.
     */
    public WizardPage getFilePage()
    {
        return _resourcePage;
    }
}
