/*
 * Wizard page that shows the visible importer types in an SWT list, sorted by their display text,
 * so the user can pick one. createControl must run before getImporterType or setImporterType,
 * because it builds both the widget and _importerTypes. Rows are added in the sorted order, so a
 * list row index equals the matching _importerTypes index. The page is always complete and can
 * always move forward.
 */
package com.valtano.transform.importing;

import com.valtano.gui.wizard.IWizardImageHolder;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.runtime.RuntimeEngineInternal;

import java.util.Collections;
import java.util.Comparator;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportSelectPage extends WizardPage
    {

    public static final String ID = "ImportSelect"; //$NON-NLS-1$
    private static final Logger _log = LoggerFactory.getLogger(ImportSelectPage.class);

    protected List _importerTypesList;
    /**
     * Filled and sorted in createControl; entry i is the type shown in list row i.
     */
    protected java.util.List<ImporterType> _importerTypes;
    protected Importer _currentImporter;

    /**
     * Uses the list's selection index directly as a position in _importerTypes. If nothing is
     * selected, the index is -1 and get throws.
     */
    ImporterType getImporterType()
        {
        int index = _importerTypesList.getSelectionIndex();
        ImporterType type = _importerTypes.get(index);
        return type;
        }

    /**
     * Matches on getShortName, not on the displayed toString text, and selects the first match. If
     * no type matches, it throws IllegalArgumentException.
     */
    public void setImporterType(String typeName)
        {
        for (int i = 0; i < _importerTypes.size(); i++)
            {
            if (_importerTypes.get(i).getShortName().equals(typeName))
                {
                _importerTypesList.setSelection(i);
                return;
                }
            }
        throw new IllegalArgumentException("Unrecognized importer type: " + typeName); //$NON-NLS-1$
        }

    public ImportSelectPage()
        {
        super(ID);
        setTitle(GuiMessages.ImportSelectPage_ImportSelect);
        setMessage(GuiMessages.ImportSelectPage_ImportSelectDesc,IMessageProvider.INFORMATION);
        setPageComplete(true);
        }

    @Override
    public boolean canFlipToNextPage()
        {
        return true;
        }

    @Override
    public void createControl(Composite composite)
        {
        Composite container = new Composite(composite,SWT.NONE);
        container.setLayout(new GridLayout());
        setControl(container);

        // Registered only if setWizardImageHolder was called before this method runs.
        if (wizardImageHolder != null)
            wizardImageHolder.addCurrentPanel(container);

        Editor editor = Editor.getEditor();

        _importerTypesList = new List(container,SWT.BORDER);
        _importerTypesList.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL
                | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));

        // The cast requires the editor's runtime to be a RuntimeEngineInternal. The sort that
        // follows uses String.compareTo, which is case-sensitive, so "Zip" sorts before "csv".
        _importerTypes = ((RuntimeEngineInternal)editor.getRuntime()).getImporterTypeFactory().getAllVisibleImporterTypes();
        // Sort by display name
        java.util.Collections.sort(_importerTypes,new Comparator<ImporterType>()
            {
            public int compare(ImporterType o1,ImporterType o2)
                {
                return (o1.toString().compareTo(o2.toString()));
                }
            });

        // Adds rows in the same order as the sorted list, which keeps row indexes and
        // _importerTypes indexes equal.
        for (int i = 0, len = _importerTypes.size(); i < len; i++)
            {
            ImporterType iType = _importerTypes.get(i);
            _importerTypesList.add(iType.toString());
            }

        // Select the first one
        _importerTypesList.setSelection(0);

        }

    /**
     * Optional, and null until it is set.
     */
    private IWizardImageHolder wizardImageHolder;

    public void setWizardImageHolder(IWizardImageHolder wizardImageHolder)
        {
        this.wizardImageHolder = wizardImageHolder;
        }
    }
