package com.valtano.transform.importing;

/**
 * ImporterWizard to import a schema
 * 
 */

public class ImportWizardConfluentAvroSchema extends ImportWizard
{
  /**
   * Wizard for the "ConfluentAvroSchema" importer type; the key is case sensitive as registered.
   */
  public ImportWizardConfluentAvroSchema()
  {
    setupImporter("ConfluentAvroSchema");
  }

}
