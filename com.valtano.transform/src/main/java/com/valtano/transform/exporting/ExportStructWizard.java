/*
 * Common base for structure export wizards: each one uses the same export page, with fixed page
 * and help ids, and reports Structures as its parent folder.
 */
package com.valtano.transform.exporting;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Base of all structure export wizards
 */
public abstract class ExportStructWizard
    extends ExportResourcesWizard
{

  @Override
  public ExportResourcesWizardPage createExportWizardPage(IStructuredSelection selection,
      ExportResourcesWizard wizard)
  {
    return new ExportResourcesWizardPage("exportStructPage", "tdm_structure_export_wizard_page",
        selection, wizard);
  }

  @Override
  public String getParentFolder()
  {
    return "Structures";
  }

}
