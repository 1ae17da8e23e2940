/*
 * Import wizard that sets up its inherited importer for the "ediGxml" type.
 */
package com.valtano.transform.importing;

public class ImportWizardEdi extends ImportWizard
{
  public ImportWizardEdi()
  {
    setupImporter("ediGxml"); //$NON-NLS-1$
  }
}
