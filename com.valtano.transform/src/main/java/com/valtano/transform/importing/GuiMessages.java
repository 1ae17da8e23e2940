/*
 * Holds the localized GUI strings for the importing wizard. When the class is first loaded, the
 * static block has Eclipse NLS fill each public static String field from the properties bundle
 * entry whose key equals the field's name, so callers simply read the fields.
 */
package com.valtano.transform.importing;

import org.eclipse.osgi.util.NLS;

public class GuiMessages extends NLS
    {
    /**
     * Base name of the properties bundle, looked up on the classpath; each field below is filled
     * only if its name matches a key in this bundle exactly.
     */
    private static final String BUNDLE_NAME = "com.valtano.transform.importing.guimessages"; //$NON-NLS-1$

    public static String ImporterTypesCreatorGui_StructToAvroExport;
    public static String ImporterTypesCreatorGui_StructToCSVExport;
    public static String ImporterTypesCreatorGui_MapToCSVExport;
    public static String ImporterTypesCreatorGui_StructToJavaXStreamExport;
    public static String ImporterTypesCreatorGui_StudioShemaExport;

    public static String ImportSelectPage_ImportSelect;
    public static String ImportSelectPage_ImportSelectDesc;
    public static String ImportWizard_EditRepProps;
    public static String ImportWizard_FinishedImport;
    public static String ImportWizard_ImportCanceled;
    public static String ImportWizard_ImportHadErrors;
    public static String ImportWizard_Importing;
    public static String ImportWizard_ImportResults;
    public static String ImportWizard_SuccessImport;
    public static String ImporterWizard_StudioDatabaseNotHandledDatabase;
    public static String SelectDatabaseImporterPageTitle;

    public static String DatabaseConnectionNodeSourcePage_0;
    public static String DatabaseConnectionNodeSourcePage_1;
    public static String DatabaseConnectionNodeSourcePage_2;
    public static String DatabaseConnectionNodeSourcePage_3;
    public static String DatabaseConnectionNodeSourcePage_4;
    public static String DatabaseConnectionNodeSourcePage_5;
    public static String DatabaseConnectionNodeSourcePage_6;

    /**
     * The class is only a holder for static fields, so no instance is ever created.
     */
    private GuiMessages()
        {
        }

    /**
     * Runs once when the class loads, so the fields are already filled before any code can read
     * them.
     */
    static
        {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME,GuiMessages.class);
        }
    }
