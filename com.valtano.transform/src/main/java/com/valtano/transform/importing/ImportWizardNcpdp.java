/*
 * Import wizard that sets up its inherited importer for the "ncpdpGxml" type.
 */
package com.valtano.transform.importing;

public class ImportWizardNcpdp extends ImportWizard
{
  public ImportWizardNcpdp()
  {
    setupImporter("ncpdpGxml"); //$NON-NLS-1$
  }
}
