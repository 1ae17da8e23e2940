/*
 * Import wizard that sets up its inherited importer for the "jsonSwagger" type.
 */
package com.valtano.transform.importing;

public class ImportWizardJsonSwagger
  extends ImportWizard
{
  public ImportWizardJsonSwagger()
  {
    setupImporter("jsonSwagger");
  }
}
