/*
 * Builds the welcome dialog: a group of links and a check box bound to the showStartDialog
 * preference. Each link closes the dialog and then hands its wizard action to the editor to run.
 * Ticking or unticking the box writes the store and saves it at once, so the choice holds however
 * the dialog is then closed. The dialog keeps the editor to reach its shell, preference store,
 * workbench, selection and error display, and its only button is OK.
 */
package com.valtano.transform.editor;

import com.valtano.gui.eclipse.ScrollingWizardDialog;
import com.valtano.transform.importing.ImportWizardCsv;

import java.io.IOException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * The welcome dialog shown after start-up: links that start the first jobs (new project, new map,
 * new structure, CSV import) and a check box that keeps it from showing again.
 */
public class EditorStartupDialog extends Dialog
{
    protected Editor _editor;

    /**
     * Created in createDialogArea, so it is null until the dialog area exists.
     */
    protected Button _showOnStartup;

    public EditorStartupDialog(Editor editor)
    {
        // Parented to the editor's shell so the dialog opens over the editor window.
        super(editor.getShell());
        _editor = editor;
    }

    @Override
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        shell.setText(GuiMessages.EditorStartupDialog_Welcome);
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        // The superclass composite already has the dialog margins and a one-column grid layout, so
        // the labels, group and check box below stack vertically.
        Composite area = (Composite)super.createDialogArea(parent);

        new Label(area, SWT.NONE).setText(GuiMessages.EditorStartupDialog_WelcomeTo);
        new Label(area, SWT.WRAP).setText(GuiMessages.EditorStartupDialog_WelcomeTo1);

        Group actions = new Group(area, SWT.NONE);
        actions.setText(GuiMessages.EditorStartupDialog_InitialActions);
        actions.setLayout(new GridLayout(1, false));
        // Fills the width but not the height, so the group keeps its natural height.
        actions.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        new Label(actions, SWT.NONE).setText(GuiMessages.EditorStartupDialog_Project);
        addAction(actions, GuiMessages.EditorStartupDialog_CreateNewProject, new Runnable() {
            public void run()
            {
                NewProjectWizard.runWizard();
            }
        });
        new Label(actions, SWT.NONE).setText(GuiMessages.EditorStartupDialog_CreateOrImport);
        addAction(actions, GuiMessages.EditorStartupDialog_CreateMap, new Runnable() {
            public void run()
            {
                NewMapSelectWizard.runWizard();
            }
        });
        addAction(actions, GuiMessages.EditorStartupDialog_ManualCreateStruct, new Runnable() {
            public void run()
            {
                // Clears the import choice on the wizard's structure page and then selects manual
                // creation, so the wizard starts on the manual path.
                StructSelectWizardPage page = NewStructSelectWizard.runWizard().getStructWizardPage();
                page._buttonImport.setSelection(false);
                page.selectManual();
            }
        });
        addAction(actions, GuiMessages.EditorStartupDialog_ImportCSVDoc, new Runnable() {
            public void run()
            {
                ImportWizardCsv wizard = new ImportWizardCsv();
                wizard.init(_editor.getWorkbench(), _editor.getCurrentSelection());
                ScrollingWizardDialog dialog = new ScrollingWizardDialog(_editor.getShell(), wizard);
                // Not blocking, so open returns at once and this action ends while the import
                // wizard stays up.
                dialog.setBlockOnOpen(false);
                dialog.open();
            }
        });

        _showOnStartup = new Button(area, SWT.CHECK);
        _showOnStartup.setText(GuiMessages.EditorStartupDialog_ShowOnStartup);
        // Starts from the stored value, which is the default true until the user unticks the box.
        _showOnStartup.setSelection(_editor.getPreferenceStore()
            .getBoolean("com.valtano.transform.showStartDialog"));
        _showOnStartup.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                IPreferenceStore store = _editor.getPreferenceStore();
                // setValue alone changes the store only in memory, and the save writes it out now.
                // The cast requires the editor's store to be persistent, or it throws
                // ClassCastException.
                store.setValue("com.valtano.transform.showStartDialog", _showOnStartup.getSelection());
                try {
                    ((IPersistentPreferenceStore)store).save();
                }
                catch (IOException ex) {
                    // A failed save is only reported; the new value stays set in memory for this
                    // session.
                    _editor.showError(ex);
                }
            }
        });
        return area;
    }

    /** A link that closes the dialog and then runs the action */
    protected void addAction(Composite parent, String text, final Runnable action)
    {
        Link link = new Link(parent, SWT.NONE);
        // The anchor tags wrap the whole text, so the entire label is the clickable link.
        link.setText("<a>" + text + "</a>");
        link.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        link.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // okPressed sets the OK return code and closes the dialog before the action is
                // passed to displayAsyncExec, so a wizard the action opens is not stacked over
                // this dialog.
                okPressed();
                _editor.displayAsyncExec(action);
            }
        });
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        // true makes OK the default button, so Enter closes the dialog.
        createButton(parent, IDialogConstants.OK_ID, GuiMessages.EditorStartupDialog_OK, true);
    }
}
