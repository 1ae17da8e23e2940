/*
 * Import wizard that sets up its inherited importer for the "jsonSample" type.
 */
package com.valtano.transform.importing;

public class ImportWizardJsonSample
  extends ImportWizard
{
  public ImportWizardJsonSample()
  {
    setupImporter("jsonSample");
  }
}
