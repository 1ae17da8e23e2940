/*
 * Shared base for wizard pages that select a character encoding. addCharEncodingCombo adds a
 * label, an encoding combo and a help link to a given composite. While the combo is filled, the
 * default encoding is selected and the importer is told about it. After that, a listener pushes
 * every new selection or typed name to the importer.
 */
package com.valtano.transform.rep;

import com.valtano.gui.GuiAppEditor;
import com.valtano.gui.GuiUtils;
import com.valtano.transform.importing.EncodingImporter;
import com.valtano.transform.runtime.StatusItemHelp;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;

/**
 * Common setup for wizard pages that select a character encoding.
 */
public abstract class EncodingWizardPage extends WizardPage
{
    protected EncodingWizardPage(String pageName)
    {
        super(pageName);
    }

    /**
     * Add a char encoding combo and a help link to the specified composite.
     * The default encoding is preselected and the importer is updated as the
     * selection changes.
     */
    protected void addCharEncodingCombo(Composite composite,
        String defaultEncoding, final EncodingImporter _importer)
    {
        Label label = new Label(composite, SWT.NONE);
        label.setText(GuiMessages.ImporterEncoding_Title);
        label.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));

        final Combo combo = new Combo(composite, SWT.BORDER);
        combo.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));

        // The array is read in pairs. Even entries are shown in the combo, and the listener reads
        // the following odd entry for the row picked.
        final Object values[] = GuiUtils.getEncodingsForCombo();
        int selectedIndex = 0;
        for (int i = 0; i < values.length; i += 2)
        {
            String enc = values[i].toString();
            if (enc.equals(defaultEncoding))
            {
                // Each combo row covers two array entries. For example, a default found at i = 6
                // becomes row 3. If no entry matches, row 0 is selected and the importer is not
                // updated during the fill.
                selectedIndex = i / 2;
                _importer.setSelectedEncoding(enc);
            }
            combo.add(enc);
        }

        combo.select(selectedIndex);
        combo.addListener(SWT.Modify, new Listener()
        {
            @Override
            public void handleEvent(Event e)
            {
                int index = combo.getSelectionIndex();
                // Row index maps back to the odd entry of its pair. For example, row 2 sends
                // values[5] to the importer; a typed name (no row) is sent as it is.
                _importer.setSelectedEncoding(index < 0 ? combo.getText() : (String)values[(index * 2) + 1]);
            }
        });

        // An empty label takes a cell ahead of the help link in the composite's grid.
        label = new Label(composite, SWT.NONE);
        label.setText(""); //$NON-NLS-1$
        label.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));

        // getHelpLink needs a GuiAppEditor, so the importer's editor must be one.
        GuiAppEditor editor = (GuiAppEditor)_importer.getEditorApi().getEditor();
        Link link = GuiUtils.getHelpLink(composite, editor,
            GuiMessages.RepNodeForm_0, StatusItemHelp.HELP_ENCODINGS);
        link.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
    }
}
