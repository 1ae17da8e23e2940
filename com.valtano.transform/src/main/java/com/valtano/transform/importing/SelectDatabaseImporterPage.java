/*
 * Shows a one-choice list of two database importer types, the plain database importer and the
 * StudioDatabase importer, and sends the wizard to a different next page for each. createControl
 * fills the SWT list and the _importerDatabaseTypes list in the same order, so a list index also
 * indexes the type list. getImporterType reads the selection through that shared index, and
 * getNextPage uses it to decide whether to build a StudioDatabaseConnectionNodeSourcePage.
 * setCurrentImporter must be called before createControl, because the first list entry takes its
 * label from the current importer.
 */
package com.valtano.transform.importing;

import com.valtano.gui.wizard.IWizardImageHolder;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.runtime.RuntimeEngineInternal;

import java.util.ArrayList;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * This page allows the user to select either the basic database importer or
 * the StudioDatabase importer.
 */

public class SelectDatabaseImporterPage extends WizardPage
{

    /**
     * Optional holder that, when set before createControl, is given the page's composite as its
     * current panel.
     */
    private IWizardImageHolder wizardImageHolder;

    protected Shell _parentShell;

    private String selectedImporter;

    private Importer _currentImporter;

    protected List _importerDatabaseTypeList;

    /**
     * Kept in step with _importerDatabaseTypeList. Entry i here is the type whose name is shown at
     * list index i.
     */
    protected java.util.List<ImporterType> _importerDatabaseTypes =
        new ArrayList<ImporterType>();

    protected RuntimeEngineInternal _runtime;

    public SelectDatabaseImporterPage()
    {
        super("SelectDatabaseImporterPage");
        setTitle(GuiMessages.SelectDatabaseImporterPageTitle);
    }

    @Override
    public void createControl(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        setControl(composite);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        composite.setLayout(new GridLayout());
        if (wizardImageHolder != null)
        {
            wizardImageHolder.addCurrentPanel(composite);
        }

        Editor e = Editor.getEditor();
        // The cast assumes the editor's runtime is a RuntimeEngineInternal. The importer type
        // factory is only reachable through that type.
        _runtime = (RuntimeEngineInternal)e.getRuntime();

        // Create the database importer list
        _importerDatabaseTypeList = new List(composite, SWT.BORDER);
        _importerDatabaseTypeList.setLayoutData(new GridData(
            GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
                | GridData.FILL_BOTH));

        // -- Add the basic and StudioDatabaseImporter
        ImporterType databaseImporterType =
            _runtime.getImporterTypeFactory().getImporterType("database");
        // Index 0 of the type list is the "database" type, but the label added for index 0 comes
        // from _currentImporter's type rather than from this object.
        _importerDatabaseTypes.add(databaseImporterType);

        // Throws a NullPointerException if setCurrentImporter was not called first.
        _importerDatabaseTypeList.add(_currentImporter.getType().getName());

        ImporterType studioDatabaseImporterType =
            _runtime.getImporterTypeFactory().getImporterType("studioDatabase");
        // The name goes into the list before the type goes into the type list. Both end at index
        // 1, so the two lists stay aligned.
        _importerDatabaseTypeList.add(studioDatabaseImporterType.getName());

        _importerDatabaseTypes.add(studioDatabaseImporterType);

        // set always on standard importer
        _importerDatabaseTypeList.setSelection(0);

    }

    @Override
    public boolean canFlipToNextPage()
    {
        return true;
    }

    public void setWizardImageHolder(IWizardImageHolder wizardImageHolder)
    {
        this.wizardImageHolder = wizardImageHolder;
    }

    public void setCurrentImporter(Importer importer)
    {
        _currentImporter = importer;
    }

    /**
     * Maps the list's selected index to the parallel type list. For example, selecting the second
     * entry gives index 1, which is the "studioDatabase" type. An index of -1, meaning no
     * selection, would throw from get.
     */
    ImporterType getImporterType()
    {
        int index = _importerDatabaseTypeList.getSelectionIndex();
        ImporterType imp = _importerDatabaseTypes.get(index);
        return imp;
    }

    @Override
    public IWizardPage getNextPage()
    {
        ImporterType currentType = getImporterType();

        // The match is on the type's short name, the same key used to fetch the type from the
        // factory.
        if (currentType.getShortName().equals("studioDatabase"))
        {
            // A new page is built on every call, so any state held by a page from an earlier call
            // is not carried over.
            StudioDatabaseConnectionNodeSourcePage stdbPage =
                new StudioDatabaseConnectionNodeSourcePage();

            stdbPage.setWorkspaceNodeLabel(currentType.getWorkspaceNodeLabel());
            stdbPage.setWorkspaceNode(currentType.getWorkspaceNode());
            // The new page is attached to this wizard by hand so that its getWizard calls, such as
            // the button refresh, work.
            stdbPage.setWizard(getWizard());

            return stdbPage;
        }
        else
        {
            IWizardPage nextPage = super.getNextPage();
            return nextPage;
        }

    }
}
