/*
 * Import wizard that sets up its inherited importer for the "wsdl" type.
 */
package com.valtano.transform.importing;

/**
 * @see ImportWizard
 */
public class ImportWizardWsdl extends ImportWizard
{
  public ImportWizardWsdl()
  {
    setupImporter("wsdl"); //$NON-NLS-1$
  }
}
