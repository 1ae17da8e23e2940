/*
 * Import wizard whose inherited importer is set up for the "cobol" type.
 */
package com.valtano.transform.importing;

public class ImportWizardCobol extends ImportWizard
{
  public ImportWizardCobol()
  {
    setupImporter("cobol"); //$NON-NLS-1$
  }
}
