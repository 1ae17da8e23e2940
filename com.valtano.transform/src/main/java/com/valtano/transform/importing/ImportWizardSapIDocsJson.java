package com.valtano.transform.importing;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

/**
 * Used to import from JSON data for SAP IDocs
 */

public class ImportWizardSapIDocsJson extends ImportWizard
{
  /**
   * Wizard for the "sapIDocsJson" importer type, importing SAP IDocs from JSON data; the key must
   * match the registered importer type name.
   */
  public ImportWizardSapIDocsJson()
  {
    setupImporter("sapIDocsJson"); //$NON-NLS-1$
  }

  @Override
  public void init(IWorkbench workbench, IStructuredSelection selection)
  {
    super.init(workbench, selection);

  }
}
