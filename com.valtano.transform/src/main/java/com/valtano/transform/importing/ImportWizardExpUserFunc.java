/*
 * Import wizard that sets up its inherited importer for the "expUserFunc" type.
 */
package com.valtano.transform.importing;

public class ImportWizardExpUserFunc extends ImportWizard
{
  public ImportWizardExpUserFunc()
  {
    setupImporter("expUserFunc"); //$NON-NLS-1$
  }
}
