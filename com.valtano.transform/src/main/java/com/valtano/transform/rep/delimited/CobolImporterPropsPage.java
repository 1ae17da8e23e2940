/*
 * Builds the wizard page where a COBOL import is configured: a character-encoding chooser, a
 * free-format checkbox with start and end column fields, and a references checkbox, followed by a
 * help link. Every control writes its value straight into the CobolImporter as the user edits. The
 * importer is therefore the shared state, and pageCommitted has nothing left to copy. setImporter
 * must be called before createControl, because building the format controls reads the importer's
 * current values. setWizardImageHolder must also come first if an image panel is wanted.
 */
package com.valtano.transform.rep.delimited;

import com.valtano.base.BasePlugin;
import com.valtano.gui.GuiAppEditor;
import com.valtano.gui.GuiUtils;
import com.valtano.gui.wizard.IWizardImageHolder;
import com.valtano.transform.importing.Importer;
import com.valtano.transform.importing.ImporterPropsPage;
import com.valtano.transform.rep.EncodingWizardPage;
import com.valtano.transform.rep.GuiMessages;
import com.valtano.transform.rep.cobol.CobolImporter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class CobolImporterPropsPage extends EncodingWizardPage implements
        ImporterPropsPage {

    /**
     * Assigned by setImporter. Every control listener writes edits back to this object, and the
     * format controls also take their initial values from it.
     */
    protected CobolImporter _importer;

    /**
     * Kept as a field so the free-format listener can reach the column group when the user clicks.
     * The listener is attached before this group is created, but it only runs later.
     */
    protected Group _columnsGroup;

    /**
     * Optional. When it is null, createControl adds no image panel.
     */
    private IWizardImageHolder wizardImageHolder;

    public CobolImporterPropsPage() {
        super(GuiMessages.CobolImporterPropsPage_CobolProps);
        setTitle(GuiMessages.CobolImporterPropsPage_EditCobolProps);
    }

    @Override
    public void setImporter(Importer importer) {
        // A ClassCastException is thrown for any Importer that is not a CobolImporter, since the
        // page relies on COBOL-specific accessors.
        _importer = (CobolImporter)importer;
    }

    /**
     * Nothing to do here, because the controls already show the importer's values from
     * createControl.
     */
    @Override
    public void pageOpened() {
    }

    @Override
    public void pageCommitted() {
    }

    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, 0);
        composite.setLayout(new GridLayout(2, false));
         if (wizardImageHolder != null) {
             wizardImageHolder.addCurrentPanel(composite,
                     2);
         }
        // Hands the "IBM037" name and the importer to the shared encoding combo inherited from
        // EncodingWizardPage.
        addCharEncodingCombo(composite, "IBM037", _importer);
        addFormatGroup(composite);
        addEnableReferenceCheckbox(composite);

        // The page control is set before the separator and help link are added. They are still
        // children of the same composite, so they appear at the bottom of the two-column grid.
        setControl(composite);
        GuiUtils.addSeparator(composite);
        GuiUtils.generateHelpLink(composite,
                (GuiAppEditor)BasePlugin.getAppEditor(), "tdm_flat_cobol",
                GuiUtils.getHelpLabel((GuiAppEditor)BasePlugin.getAppEditor(),
                        "tdm_flat_cobol"));
    }

    @Override
    public void setWizardImageHolder(IWizardImageHolder wizardImageHolder) {
        this.wizardImageHolder= wizardImageHolder;
    }

    private void addFormatGroup(Composite composite) {
        Group formatGroup = new Group(composite, 0);
        formatGroup.setText(GuiMessages.CobolImporterPropsPage_0);
        formatGroup.setLayout(new GridLayout(2, false));
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 2;
        formatGroup.setLayoutData(gd);

        Label label = new Label(formatGroup, 0);
        label.setText(GuiMessages.CobolImporterPropsPage_1);
        label.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
        final Button buttonFree = new Button(formatGroup, SWT.CHECK);
        buttonFree.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false,
                false));
        // On each user click, the column fields are disabled when free format is on and enabled
        // when it is off, and the flag is stored in the importer.
        buttonFree.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                GuiUtils.setEnabledRecursive(_columnsGroup,
                        !buttonFree.getSelection());

                _importer.setFormatFree(buttonFree.getSelection());
            }
        });
        // In SWT a programmatic setSelection sends no Selection event, so this only shows the
        // stored flag and the listener above does not run.
        buttonFree.setSelection(_importer.isFormatFree());

        _columnsGroup = new Group(formatGroup, 0);
        _columnsGroup.setText(GuiMessages.CobolImporterPropsPage_2);
        _columnsGroup.setLayout(new GridLayout(2, false));
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 2;
        _columnsGroup.setLayoutData(gd);

        label = new Label(_columnsGroup, 0);
        label.setText(GuiMessages.CobolImporterPropsPage_StartColumn);
        label.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
        final Text text = GuiUtils.createNumericText(_columnsGroup);
        // The field is filled before the Modify listener is attached, so showing the stored value
        // does not write it back to the importer.
        text.setText(Integer.toString(_importer.getColumnStart()));
        text.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        text.addListener(SWT.Modify, new Listener() {
            @Override
            public void handleEvent(Event e) {
                // An empty field stores 0 instead of being parsed; any other text is parsed as an
                // int. For example, clearing the field stores 0, and typing 8 then 0 stores 8 and
                // then 80.
                if (text.getText().equals(""))
                    _importer.setColumnStart(0);
                else
                    _importer.setColumnStart(Integer.parseInt(text.getText()));
            }
        });

        label = new Label(_columnsGroup, 0);
        label.setText(GuiMessages.CobolImporterPropsPage_EndColumn);
        label.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
        final Text textEnd = GuiUtils.createNumericText(_columnsGroup);
        textEnd.setText(Integer.toString(_importer.getColumnEnd()));
        textEnd.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        textEnd.addListener(SWT.Modify, new Listener() {
            @Override
            public void handleEvent(Event e) {
                // Follows the same rule as the start column: empty text stores 0, otherwise the
                // parsed number is stored.
                if (textEnd.getText().equals(""))
                    _importer.setColumnEnd(0);
                else
                    _importer.setColumnEnd(Integer.parseInt(textEnd.getText()));
            }
        });

        // Needed because the setSelection call above fires no event. Without it, the column fields
        // would open enabled even when free format is already on.
        GuiUtils.setEnabledRecursive(_columnsGroup, !buttonFree.getSelection());
    }

    /**
     * Adds a label and a checkbox as one row of the page's two-column grid. Each toggle sets the
     * importer's enableReferences flag to the checkbox state.
     */
    private void addEnableReferenceCheckbox(Composite composite) {
        Label label = new Label(composite, 0);
        label.setText(GuiMessages.CobolImporterPropsPage_IsAddReferenceEnabled);
        label.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
        final Button button = new Button(composite, SWT.CHECK);
        button.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
        button.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                _importer.setEnableReferences(button.getSelection());
            }
        });
    }
}
