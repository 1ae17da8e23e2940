/*
 * Import wizard that sets up its inherited importer for the "xsd" type.
 */
package com.valtano.transform.importing;

/**
 * @see ImportWizard
 */
public class ImportWizardXsd extends ImportWizard
{
  public ImportWizardXsd()
  {
    setupImporter("xsd"); //$NON-NLS-1$
  }
}
