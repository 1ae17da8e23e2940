/*
 * Import wizard whose constructor selects the "csvSample" importer setup.
 */
package com.valtano.transform.importing;

public class ImportWizardCsvSample
    extends ImportWizard
{
    public ImportWizardCsvSample()
    {
        super();
        // Runs after the superclass constructor has completed.
        setupImporter("csvSample");
    }
}
