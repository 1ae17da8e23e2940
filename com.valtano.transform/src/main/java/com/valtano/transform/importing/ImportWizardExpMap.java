/*
 * Import wizard that sets up its inherited importer for the "expMap" type.
 */
package com.valtano.transform.importing;

public class ImportWizardExpMap extends ImportWizard
{
  public ImportWizardExpMap()
  {
    setupImporter("expMap"); //$NON-NLS-1$
  }
}
