/*
 * Import wizard that sets up its inherited importer for the "csv" type.
 */
package com.valtano.transform.importing;

public class ImportWizardCsv extends ImportWizard
{
  public ImportWizardCsv()
  {
    setupImporter("csv"); //$NON-NLS-1$
  }
}
