/*
 * Holds the localized texts for the exporting package, loaded by Eclipse NLS from the bundle named
 * in BUNDLE_NAME. NLS fills each public static String field with the bundle entry whose key equals
 * the field name. A field and its key must therefore be renamed together, or the field loses its
 * text. The fields are plain statics read directly by the wizards and pages.
 */
package com.valtano.transform.exporting;

import org.eclipse.osgi.util.NLS;

public class GuiMessages
    extends NLS
{
  private static final String BUNDLE_NAME = "com.valtano.transform.exporting.guimessages"; //$NON-NLS-1$

  /**
   * Private constructor, because the class is only a holder of static fields.
   */
  private GuiMessages()
  {
  }

  /**
   * Runs once when the class is first loaded, so every field is filled before any code can read
   * it.
   */
  static
  {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, GuiMessages.class);
  }

  public static String DataTransfer_exportProblems;

  public static String ExportFailure;
  public static String ExportException;

  public static String ExportAvroWizard_0;
  public static String ExportAvroWizard_1;
  public static String ExportAvroWizard_2;
  public static String ExportAvroWizard_3;
  public static String ExportAvroWizard_4_ExportRootElement;
  public static String ExportAvroWizard_6_IncludeDocumentationElement;

  public static String ExportStructCsvWizard_ExportAsCSV;
  public static String ExportStructCsvWizard_2;

  public static String ExportMapCsvWizard_ExportAsCSV;
  public static String ExportMapCsvWizard_2;

  /**
   * Java export wizard texts: _3 labels the package name field, _4 titles the date-time group, and
   * _5 and _6 label its two radio buttons.
   */
  public static String ExportJavaWizard_0;
  public static String ExportJavaWizard_1;
  public static String ExportJavaWizard_2;
  public static String ExportJavaWizard_3;
  public static String ExportJavaWizard_4;
  public static String ExportJavaWizard_5;
  public static String ExportJavaWizard_6;

  /**
   * Window title, page title and page description for the XStream Java export wizard.
   */
  public static String ExportJavaXStreamWizard_0;
  public static String ExportJavaXStreamWizard_1;
  public static String ExportJavaXStreamWizard_2;

  public static String WizardTransferPage_selectAll;
  public static String WizardTransferPage_deselectAll;

  public static String FileExport_selectDestinationMessage;
  public static String FileExport_selectDestinationTitle;

  public static String DataTransfer_browse;
  public static String FileExport_toDirectory;

  public static String WizardExportPage_options;
  public static String ExportFile_overwriteExisting;

  public static String FileExport_directoryExists;
  public static String DataTransfer_createTargetDirectory;
  public static String DataTransfer_directoryCreationError;
  public static String FileExport_damageWarning;
  public static String FileExport_conflictingContainer;
  public static String FileExport_destinationEmpty;
  public static String FileExport_noneSelected;

  public static String ExportResourcesWizardPage_OverwriteTitle;
  public static String ExportResourcesWizardPage_OverwriteQuestion;

  public static String ExportStudioSchemaWizard_Title;
  public static String ExportStudioSchemaWizard_Description;

  public static String StudioSchemaExporter_AllowConcat;
  public static String StudioSchemaExporter_AllowMainBranchMaxLoopDepth;
  public static String StudioSchemaExporter_AllowMultiOutputForLoop;
  public static String StudioSchemaExporter_AllowMultiOutputForUnion;
  public static String StudioSchemaExporter_CleanupColumnNames;
  public static String StudioSchemaExporter_MainBranchMaxLoopDepth;
  public static String StudioSchemaExporter_ManualSettings;
  public static String StudioSchemaExporter_MaxNumberOfOutput;
  public static String StudioSchemaExporter_NumberOfFirstValues;
  public static String StudioSchemaExporter_OutputBranchDepthThreshold;
  public static String StudioSchemaExporter_OutputParentColumns;
  public static String StudioSchemaExporter_PriorityToMaxOccursIfDefined;

}
