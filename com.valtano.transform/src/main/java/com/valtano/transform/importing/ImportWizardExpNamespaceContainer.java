/*
 * Import wizard that sets up its inherited importer for "expNamespaceContainer".
 */
package com.valtano.transform.importing;

public class ImportWizardExpNamespaceContainer
  extends ImportWizard
{
  public ImportWizardExpNamespaceContainer()
  {
    setupImporter("expNamespaceContainer"); //$NON-NLS-1$
  }
}
