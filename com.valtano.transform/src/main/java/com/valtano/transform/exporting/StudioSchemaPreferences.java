package com.valtano.transform.exporting;

import org.talend.transform.avro.flattener.FlattenerConfig;

/**
 * Preference keys and their defaults for the schema exporter. Each key is PREF_PREFIX plus a name,
 * so renaming a key orphans values users have already stored under the old one.
 */
public class StudioSchemaPreferences {

    /**
     * Prefix shared by every key below, keeping them apart from other plugins' preference keys in
     * the same store.
     */
    private final static String PREF_PREFIX = "com.valtano.transform.exporting."; //$NON-NLS-1$

    // Clean up column names
    public static final String CLEANUP_COLUMN_NAMES_PREF = PREF_PREFIX + "cleanupColumnNames";

    // Default value for clean up column names
    public static final boolean DEFAULT_CLEANUP_COLUMN_NAMES_PREF = true;

    // Use manual settings
    public static final String USE_MANUAL_SETTINGS_PREF = PREF_PREFIX + "useManualSettings";

    // Default value for use manual settings
    public static final boolean DEFAULT_USE_MANUAL_SETTINGS_PREF = false;

    // Allow multiple output for loop
    public static final String ALLOW_MULTI_OUTPUT_LOOP_PREF = PREF_PREFIX + "allowMultipleOutputForLoop";

    // Default value for Allow multiple output for loop
    public static final boolean DEFAULT_ALLOW_MULTI_OUTPUT_LOOP_PREF = false;

    // Allow multiple output for union
    public static final String ALLOW_MULTI_OUTPUT_UNION_PREF = PREF_PREFIX + "allowMultipleOutputForUnion";

    // Default value for Allow multiple output for union
    public static final boolean DEFAULT_ALLOW_MULTI_OUTPUT_UNION_PREF = false;

    // Max number of emitted outputs
    public static final String MAX_NUMBER_OF_OUTPUT_PREF = PREF_PREFIX + "maxNumberOfOutput";

    // Default value for emitted outputs limit
    public static final int DEFAULT_MAX_NUMBER_OF_OUTPUT_PREF = 20;

    // Output the parent columns
    public static final String OUTPUT_PARENT_COLUMNS_PREF = PREF_PREFIX + "outputParentColumns";

    // Default value for Output parent columns
    // See the corresponding ENTRIES array
    public static final String DEFAULT_OUTPUT_PARENT_COLUMNS_PREF = FlattenerConfig.DEFAULT_OUTPUT_PARENT_COLUMNS.name();

    // entries for the preference list
    // First column is the label show to the user
    // Second column is the value stored in the config file
    public static final String OUTPUT_PARENT_COLUMNS_ENTRIES[][] = {
            { FlattenerConfig.OutputParentColumns.NONE.getLabel(), FlattenerConfig.OutputParentColumns.NONE.name() },
            { FlattenerConfig.OutputParentColumns.DIRECT_SIBLINGS.getLabel(),
                    FlattenerConfig.OutputParentColumns.DIRECT_SIBLINGS.name() },
            { FlattenerConfig.OutputParentColumns.ALL_SIBLINGS.getLabel(),
                    FlattenerConfig.OutputParentColumns.ALL_SIBLINGS.name() },
            { FlattenerConfig.OutputParentColumns.AUTO_GEN_FIELD.getLabel(),
                    FlattenerConfig.OutputParentColumns.AUTO_GEN_FIELD.name() }, };

    // Allow the schema exporter to have concats that combine multiple columns.
    public static final String ALLOW_CONCAT_PREF = PREF_PREFIX + "allowConcat";

    /**
     * Default for the concat preference: exporter concats stay limited to single columns unless
     * the user opts in.
     */
    public static final boolean DEFAULT_ALLOW_CONCAT_PREF = false;

    // Indicate the maximum number of first values Avro will retain in a record
    // during the flattening processing
    public static final String NBR_OF_FIRST_VALUES_PREF = PREF_PREFIX + "nbrOfFirstValues";

    /**
     * Default for the first-values preference: up to 5 first values retained per record while
     * flattening.
     */
    public static final int DEFAULT_NBR_OF_FIRST_VALUES_PREF = 5;

    // Prioritize max occurs if defined
    public static final String PRIORITY_TO_MAX_OCCURS_IF_DEFINED_PREF = PREF_PREFIX + "priorityToMaxOccursIfDefined";

    // Default value for Prioritize max occurs
    public static final boolean DEFAULT_PRIORITY_TO_MAX_OCCURS_IF_DEFINED_PREF = true;

    // Branch analysis depth threshold
    public static final String OUTPUT_BRANCH_DEPTH_THRESHOLD_PREF = PREF_PREFIX + "outputBranchDepthThreshold";

    // Default value for branch analysis depth threshold
    public static final int DEFAULT_OUTPUT_BRANCH_DEPTH_THRESHOLD_PREF = 2;

    // Allow main branch max loop depth
    public static final String ALLOW_MAIN_BRANCH_MAX_LOOP_DEPTH_PREF = PREF_PREFIX + "allowMainBranchMaxLoopDepth";

    // Default value for allow main branch max loop depth
    public static final boolean DEFAULT_ALLOW_MAIN_BRANCH_MAX_LOOP_DEPTH_PREF = true;

    // Main branch max loop depth
    public static final String MAIN_BRANCH_MAX_LOOP_DEPTH_PREF = PREF_PREFIX + "mainBranchMaxLoopDepth";

    // Default value for max loop depth
    public static final int DEFAULT_MAIN_BRANCH_MAX_LOOP_DEPTH_PREF = 1;

}
