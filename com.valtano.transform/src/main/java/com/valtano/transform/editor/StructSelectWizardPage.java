/*
 * First page of the structure wizard. It offers three ways to create a structure as radio buttons:
 * import, create manually, or customize. Each button is paired with a WizardHolder node, and the
 * chosen node is passed to setSelectedNode, so the next step of the JFace WizardSelectionPage
 * continues into that node's wizard. Import is preselected when the controls are built, so a node
 * is chosen before the user acts.
 */
package com.valtano.transform.editor;

import com.valtano.gui.GuiUtils;
import com.valtano.gui.wizard.IStructureSelectWizard;

import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class StructSelectWizardPage
    extends WizardSelectionPage
{
    public Button     _buttonImport;

    public Button     _buttonManual;

    public Button     _buttonCustomize;

    protected WizardHolder _holderImport;

    protected WizardHolder _holderManual;

    protected WizardHolder _holderCustomize;

    protected Editor       _editor;

    /**
     * Complete from the start, because createControl always preselects a choice.
     */
    public StructSelectWizardPage(Editor editor)
    {
        super("StructWizard");
        _editor = editor;

        setPageComplete(true);

        setTitle(GuiMessages.StructSelectWizardPage_SelectMathodOfCreating);
    }

    @Override
    public void createControl(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());

        // Don't let top button hoddle on the page
        new Label(composite, SWT.NONE).setText("");

        // The toggle listener runs first, so button states are settled before the checks below
        // read them.
        final Listener toggleListener = GuiUtils.getToggleButtonListener(composite);

        Listener listener = new Listener() {
            @Override
            public void handleEvent(Event event)
            {
                toggleListener.handleEvent(event);
                // Checks run in the order manual, import, customize, and the first selected button
                // decides which node becomes current.
                if (_buttonManual.getSelection())
                {
                    selectManual();
                }
                else if (_buttonImport.getSelection())
                {
                    selectImport();
                }
                else if (_buttonCustomize.getSelection())
                {
                    selectCustomize();
                }

            }
        };

        _buttonImport = new Button(composite, SWT.RADIO);
        _buttonImport.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
        _buttonImport.setText(GuiMessages.StructSelectWizardPage_ImportStruct);
        _buttonImport.addListener(SWT.Selection, listener);

        _buttonManual = new Button(composite, SWT.RADIO);
        _buttonManual.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
        _buttonManual.setText(GuiMessages.StructSelectWizardPage_CreateManual);
        _buttonManual.addListener(SWT.Selection, listener);

        _buttonCustomize = new Button(composite, SWT.RADIO);
        _buttonCustomize.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
        _buttonCustomize.setText(GuiMessages.StructSelectWizardPage_CreateCustom);
        _buttonCustomize.addListener(SWT.Selection, listener);

        // getWizard must return an IStructureSelectWizard, otherwise this cast throws
        // ClassCastException.
        IStructureSelectWizard wizard = (IStructureSelectWizard)getWizard();

        // The numbers 0, 1 and 2 are passed to WizardHolder as they stand and pair each holder
        // with its button here.
        _holderManual = new WizardHolder(_editor, 0, wizard);
        _holderImport = new WizardHolder(_editor, 1, wizard);
        _holderCustomize = new WizardHolder(_editor, 2, wizard);

        // Sets the import node before the page is shown, so advancing works without any click.
        selectImport();

        setControl(composite);

        GuiUtils.addSeparator(composite);

        GuiUtils.generateHelpLink(composite, _editor, "tdm_structure",
            GuiUtils.getHelpLabel(_editor, "tdm_structure"));
    }

    /**
     * In SWT, a programmatic setSelection does not fire a Selection event, so this does not
     * re-enter the listener.
     */
    public void selectImport()
    {
        _buttonImport.setSelection(true);
        setSelectedNode(_holderImport);
    }

    public void selectManual()
    {
        _buttonManual.setSelection(true);
        setSelectedNode(_holderManual);
    }

    public void selectCustomize()
    {

        _buttonCustomize.setSelection(true);
        setSelectedNode(_holderCustomize);
    }

}
