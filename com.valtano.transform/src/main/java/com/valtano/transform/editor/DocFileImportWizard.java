/*
 * Runs a one-page wizard in which the user picks a file-system file to import as a document. While
 * the user browses, the inner page works out where the document would go under the holder node and
 * rejects a file whose target already exists in the workspace. On finish, the wizard either hands
 * the file to a NewStructWizard for later creation or creates the document at once through
 * DocHelper.createDoc and keeps it for getDocNode. runImport shows the wizard in a modal scrolling
 * dialog and returns it after the dialog closes, so the caller can read the result.
 */
package com.valtano.transform.editor;

import com.valtano.base.AppEditor;
import com.valtano.gui.eclipse.ScrollingWizardDialog;
import com.valtano.gui.wizard.FilePage;
import com.valtano.gui.wizard.PrevPageTrackingWizard;
import com.valtano.transform.TransformPlugin;
import com.valtano.transform.doc.DocHelper;
import com.valtano.transform.doc.DocRefNode;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.dialogs.FileSystemElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocFileImportWizard extends PrevPageTrackingWizard
{
    private static final Logger _log               = LoggerFactory.getLogger(DocFileImportWizard.class);
    protected AppEditor         _editor;

    protected FilePage          _filePage;

    protected IFile             _docHolderNode;

    protected DocRefNode        _docRef;

    protected String            _introText;

    /**
     * Filled only by the direct-creation branch of performFinish. It stays null before finish,
     * after a cancel, or when a NewStructWizard is present.
     */
    protected IFile             _docNode;

    protected NewStructWizard   _newStructWizard;

    protected int               _treeActionOptions;

    class DocFilePage extends FilePage
    {

        protected void updateGroupSelection(FileSystemElement sel)
        {
            super.updateGroupSelection(sel);

            // Check to make sure the file is not already taken
            if ((_selectedFile != null) && (_docHolderNode != null)) {
                IPath p = DocHelper.calcDocPath(_editor.getRuntime(), _docHolderNode, _docRef,
                                                _selectedFile.getName());
                IFile docNode = _editor.getRuntime().getWorkspaceRoot().getFile(p);
                // An existing target marks the page incomplete, which also disables Finish,
                // because canFinish depends only on this page.
                if (docNode.exists()) {
                    setErrorMessage(GuiMessages.DocFileImportWizard_DocExists);
                    setPageComplete(false);
                } else {
                    // Only the error text is cleared here. Page completeness stays as the base
                    // updateGroupSelection left it.
                    setErrorMessage(null);
                }
            }
        }
    }

    public DocFileImportWizard(AppEditor editor,
                               IFile docHolderNode,
                               DocRefNode docRef,
                               String introText,
                               NewStructWizard newStructWizard)
    {
        super();

        _editor = editor;
        _newStructWizard = newStructWizard;
        // A null intro text falls back to the default select-document message.
        if (introText == null) {
            _introText = GuiMessages.DocFileImportWizard_SelectDoc;
        } else {
            _introText = introText;
        }

        _docHolderNode = docHolderNode;
        _docRef = docRef;

        // Causes the wizard to remember its settings
        // in future sessions within this plugin
        setDialogSettings(TransformPlugin.getDefault().getDialogSettings());
    }

    public static DocFileImportWizard runImport(AppEditor editor,
                                                IFile docHolderNode,
                                                DocRefNode docRef,
                                                String title,
                                                String introText,
                                                int treeActionOptions)
    {
        final DocFileImportWizard wizard = new DocFileImportWizard(editor, docHolderNode,
                                                                   docRef, introText, null);
        // Set after construction because the constructor has no parameter for it.
        wizard._treeActionOptions = treeActionOptions;

        // Instantiates a wizard dialog with the wizard
        ScrollingWizardDialog dialog = new ScrollingWizardDialog(Editor.getEditor().getShell(),
                                                                 wizard);

        // Sets the wizard dialog in modal mode
        dialog.setBlockOnOpen(true);

        // Creates the dialog's SWT widgets.
        dialog.create();

        // A null title keeps the shell's default text.
        if (title != null) {
            dialog.getShell().setText(title);
        }

        // Opens the wizard dialog
        dialog.open();

        // open blocks because of setBlockOnOpen(true), so the wizard returned here is already in
        // its final state. After a cancel, getDocNode returns null.
        return wizard;
    }

    public void addPages()
    {
        addPage(_filePage = new DocFilePage());

        _filePage.setDefaultMessage(_introText);
    }

    public boolean canFinish()
    {
        return _filePage.isPageComplete();
    }

    public boolean performFinish()
    {
        File sourceFile = _filePage.getSelectedFile();

        // When a NewStructWizard drives the import, the file is only recorded in its _docFile. No
        // document is created, and _docNode stays null, which the debug line then logs.
        if (_newStructWizard != null) {
            _newStructWizard._docFile = sourceFile;
        } else {
            // findMainNode maps the holder file to its main node, and createDoc then builds the
            // document from the chosen source file under it.
            _docNode = DocHelper.createDoc(_editor.getRuntime().findMainNode(_docHolderNode),
                                           _docRef, sourceFile);
        }

        if (_log.isDebugEnabled()) {
            _log.debug("performFinish " + _docNode);
        }

        return true;
    }

    public IFile getDocNode()
    {
        return _docNode;
    }

    public com.valtano.gui.wizard.FilePage getFilePage()
    {
        return _filePage;
    }

}
