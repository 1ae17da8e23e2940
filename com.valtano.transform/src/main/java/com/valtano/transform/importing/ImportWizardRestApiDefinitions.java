/*
 * Import wizard that sets up its inherited importer for "restAPIDefinitions".
 */
package com.valtano.transform.importing;

public class ImportWizardRestApiDefinitions extends ImportWizard
{
  public ImportWizardRestApiDefinitions()
  {
    setupImporter("restAPIDefinitions"); //$NON-NLS-1$
  }
}
