/*
 * Import wizard that sets up its inherited importer for the "expDatabase" type.
 */
package com.valtano.transform.importing;

public class ImportWizardExpDatabase extends ImportWizard
{
  public ImportWizardExpDatabase()
  {
    setupImporter("expDatabase"); //$NON-NLS-1$
  }
}
