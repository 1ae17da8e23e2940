/*
 * Import wizard that sets up its inherited importer for the "xmlSample" type.
 */
package com.valtano.transform.importing;

public class ImportWizardXmlSample extends ImportWizard
{
  public ImportWizardXmlSample()
  {
    setupImporter("xmlSample"); //$NON-NLS-1$
  }
}
