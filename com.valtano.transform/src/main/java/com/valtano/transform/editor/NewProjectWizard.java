/*
 * Creates a new Eclipse project through the standard workbench new-project wizard, then tags it
 * with the transform runtime nature. runWizard builds the wizard, initialises it with the editor's
 * workbench and current selection, and opens it in a non-blocking dialog. performFinish runs the
 * base project creation first and adds the nature only when that creation succeeded.
 */
package com.valtano.transform.editor;

import com.valtano.base.BaseUtils;
import com.valtano.base.ResourceHelper;
import com.valtano.gui.eclipse.ScrollingWizardDialog;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

/**
 * The wizard to create a new project for transform.
 */
public class NewProjectWizard
extends BasicNewProjectResourceWizard
{
    public NewProjectWizard() {
        this(Editor.getEditor());
    }

    public NewProjectWizard(Editor editor) {
    }

    public static NewProjectWizard runWizard() {
        Editor editor = Editor.getEditor();
        NewProjectWizard wizard = new NewProjectWizard(editor);

        // We pass an IWorkbench here
        wizard.init(editor.getWorkbench(),
                    editor.getCurrentSelection());

        // Create the wizard dialog
        ScrollingWizardDialog dialog = new ScrollingWizardDialog
            (editor.getShell(), wizard);
        // Non-blocking, so open returns at once and the caller receives the wizard while the
        // dialog is still showing.
        dialog.setBlockOnOpen(false);
        dialog.open();
        return wizard;
    }

    @Override
    public boolean performFinish() {
        boolean ret = super.performFinish();
        if (ret) {
            IProject project = getNewProject();
            try {
                ResourceHelper
                    .addProjectNature(project,
                                      "com.valtano.transform.runtime.nature");
            }
            catch (CoreException e) {
                // Not possible
                BaseUtils.impossible(e);
            }
        }
        return ret;
    }

}
