package com.valtano.transform.exporting;

import org.eclipse.jface.viewers.IStructuredSelection;

/** The structure export page of an ExportWizard. */
public class ExportWizardFileSystemResourceExportPage extends ExportResourcesWizardPage
{
    public ExportWizardFileSystemResourceExportPage(IStructuredSelection selection, ExportResourcesWizard wizard)
    {
        super("exportWizardPage", "tdm_structure_export_wizard_page", selection, wizard);
    }

    /** Shows the description as a message of an IMessageProvider type (1 information, 2 warning, 3 error). */
    public void setDescriptionType(int type)
    {
        setMessage(getDescription(), type);
    }
}
