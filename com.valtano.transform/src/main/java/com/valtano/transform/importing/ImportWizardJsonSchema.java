/*
 * Import wizard that sets up its inherited importer for the "jsonSchema" type.
 */
package com.valtano.transform.importing;

public class ImportWizardJsonSchema
  extends ImportWizard
{
  public ImportWizardJsonSchema()
  {
    setupImporter("jsonSchema");
  }
}
