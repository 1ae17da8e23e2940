/*
 * Hosts a one-page wizard in which the user chooses how to import a document: from a file-system
 * file or from a workspace resource. The page's selection nodes build the nested
 * DocFileImportWizard or DocResourceImportWizard and store it in the public _fileWizard or
 * _resourceWizard field. After the dialog closes, getDocNode asks whichever nested wizard was used
 * for the created document. Finish is never offered on this page itself, so the user leaves it
 * through Next into the nested wizard.
 */
package com.valtano.transform.editor;

import com.valtano.gui.eclipse.ScrollingWizardDialog;
import com.valtano.transform.doc.DocRefNode;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocImportSelectWizard extends Wizard implements IWorkbenchWizard
{
    private static final Logger         _log  = LoggerFactory.getLogger(DocImportSelectWizard.class);
    protected DocImportSelectWizardPage _docSelectWizardPage;

    protected Editor                    _editor;
    protected IFile                     _docHolder;
    protected DocRefNode                _docRef;
    public DocFileImportWizard          _fileWizard;
    public DocResourceImportWizard      _resourceWizard;
    protected String                    _message;
    protected String                    _title;

    protected boolean                   _allowNothing;

    public DocImportSelectWizard(Editor editor,
                                 IFile docHolder,
                                 DocRefNode docRef,
                                 String title,
                                 String message,
                                 boolean allowNothing)
    {
        _editor = editor;
        _docHolder = docHolder;
        _docRef = docRef;
        _message = message;
        _title = title;
        _allowNothing = allowNothing;

        setWindowTitle(GuiMessages.DocImportSelectWizard_ImportSample);

        // Show previous and next buttons
        setForcePreviousAndNextButtons(true);
    }

    /**
     * Nothing from the workbench or the selection is used, since all inputs come through the
     * constructor.
     */
    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
    }

    public static DocImportSelectWizard runImport(Editor editor,
                                                  IFile docHolder,
                                                  DocRefNode docRef,
                                                  String title,
                                                  String message)
    {
        // allowNothing is fixed to false, so the page offers only the file and resource choices.
        final DocImportSelectWizard wizard = new DocImportSelectWizard(editor, docHolder, docRef,
                                                                       title, message, false);

        // When GUI updates are suppressed, no dialog is created or opened, so no nested wizard is
        // ever made and getDocNode returns null.
        if (!editor.isSuppressGuiUpdate()) {
            // Instantiates a wizard dialog with the wizard.
            ScrollingWizardDialog dialog = new ScrollingWizardDialog(editor.getShell(), wizard);
            // Sets the wizard dialog in modal mode
            dialog.setBlockOnOpen(true);
            // Creates the dialog's SWT widgets.
            dialog.create();
            // Opens the wizard dialog
            dialog.open();
        }

        return wizard;
    }

    public void createPageControls(Composite pageContainer)
    {
        super.createPageControls(pageContainer);
    }

    public void addPages()
    {
        // The NewStructWizard argument is null, so the nested wizards create the document
        // themselves instead of deferring it.
        _docSelectWizardPage = new DocImportSelectWizardPage(_editor, _docHolder, _docRef, _title,
                                                             _message, _allowNothing, null);
        addPage(_docSelectWizardPage);
    }

    public boolean canFinish()
    {
        // Returning false keeps Finish disabled, so the user must move on with Next.
        return false;
    }

    public boolean performFinish()
    {
        // We always go off from here via the next and prev buttons
        // if we get here, get out of here
        return false;
    }

    /**
     * Return the doc node that was created.
     */
    public IFile getDocNode()
    {
        // The file wizard is checked first. Selecting a node clears only _fileWizard, so when both
        // fields are set the file wizard is the more recent choice.
        if (_fileWizard != null) {
            return _fileWizard.getDocNode();
        } else if (_resourceWizard != null) {
            return _resourceWizard.getDocNode();
        }
        return null;
    }
}
