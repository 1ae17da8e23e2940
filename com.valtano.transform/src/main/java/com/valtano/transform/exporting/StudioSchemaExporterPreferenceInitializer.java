/*
 * Registers default values in the plugin preference store for the schema export options that
 * ExportStudioSchemaWizard reads and StudioSchemaExporterPreferencePage edits; a default applies
 * whenever the user has stored no value.
 */
package com.valtano.transform.exporting;

import com.valtano.transform.TransformPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Initialization of Schema to Talend Studio exporter preferences
 */
public class StudioSchemaExporterPreferenceInitializer extends AbstractPreferenceInitializer
{
    @Override
    public void initializeDefaultPreferences()
    {
        IPreferenceStore preferenceStore = TransformPlugin.getDefault().getPreferenceStore();
        preferenceStore.setDefault(
            "com.valtano.transform.exporting.cleanupColumnNames",
            true);

        // Flatten settings
        preferenceStore.setDefault("com.valtano.transform.exporting.useManualSettings", false);
        // With useManualSettings off by default, the preference page shows every flatten option
        // disabled until it is ticked; the multiple-output flags also start off, which keeps the
        // output options disabled.
        preferenceStore.setDefault("com.valtano.transform.exporting.allowMultipleOutputForLoop", false);
        preferenceStore.setDefault("com.valtano.transform.exporting.allowMultipleOutputForUnion", false);
        // 20 lies inside the 1 to 100 range the page accepts for the maximum number of outputs,
        // and the 5 below lies inside its 1 to 20 range for first values.
        preferenceStore.setDefault("com.valtano.transform.exporting.maxNumberOfOutput", 20);
        preferenceStore.setDefault(
            "com.valtano.transform.exporting.outputParentColumns",
            StudioSchemaPreferences.DEFAULT_OUTPUT_PARENT_COLUMNS_PREF);
        preferenceStore.setDefault("com.valtano.transform.exporting.allowConcat", false);
        preferenceStore.setDefault("com.valtano.transform.exporting.nbrOfFirstValues", 5);
        preferenceStore.setDefault("com.valtano.transform.exporting.priorityToMaxOccursIfDefined", true);
        preferenceStore.setDefault("com.valtano.transform.exporting.allowMainBranchMaxLoopDepth", true);
        preferenceStore.setDefault("com.valtano.transform.exporting.mainBranchMaxLoopDepth", 1);
        preferenceStore.setDefault("com.valtano.transform.exporting.outputBranchDepthThreshold", 2);
    }
}
