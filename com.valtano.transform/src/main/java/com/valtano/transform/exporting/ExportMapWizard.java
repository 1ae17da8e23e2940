/*
 * Base for map exports: it gives the export page its fixed page name and help identifier, and
 * limits exports to resources under the top-level "Maps" folder.
 */
package com.valtano.transform.exporting;

import org.eclipse.jface.viewers.IStructuredSelection;

public abstract class ExportMapWizard extends ExportResourcesWizard {
  @Override
  public ExportResourcesWizardPage createExportWizardPage(IStructuredSelection selection,
      ExportResourcesWizard wizard) {
    return new ExportResourcesWizardPage("exportMapPage", "tdm_map_export_wizard_page", selection, wizard);
  }

  @Override
  public String getParentFolder() {
    return "Maps";
  }
}
