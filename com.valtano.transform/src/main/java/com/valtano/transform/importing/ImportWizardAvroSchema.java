/*
 * Import wizard fixed to the avroSchema importer type; its constructor builds every page at once,
 * so no type selection page is shown.
 */
package com.valtano.transform.importing;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

/**
 * Import an Avro schema
 */
public class ImportWizardAvroSchema extends ImportWizard {

    public ImportWizardAvroSchema() {            
    
        setupImporter("avroSchema");
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        super.init(workbench, selection);
    }
}
