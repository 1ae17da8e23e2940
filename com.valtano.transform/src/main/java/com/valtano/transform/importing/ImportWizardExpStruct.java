/*
 * Import wizard that sets up its inherited importer for the "expStruct" type.
 */
package com.valtano.transform.importing;

public class ImportWizardExpStruct
  extends ImportWizard
{
  public ImportWizardExpStruct()
  {
    setupImporter("expStruct"); //$NON-NLS-1$
  }
}
