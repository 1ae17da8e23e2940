/*
 * Holds the editor's user-visible text as string constants loaded from a properties bundle through
 * the Eclipse NLS mechanism. When the class is first used, its static initializer passes the
 * bundle base name and this class to NLS.initializeMessages. That call reads the bundle for the
 * current locale and writes each value into the public static field whose name equals the property
 * key. Callers then read the fields directly; there is no lookup method and no instance.
 */
package com.valtano.transform.editor;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS is what lets NLS.initializeMessages treat this class as a message holder; the
 * class adds no behaviour of its own beyond the fields it declares.
 */
public class GuiMessages extends NLS {
    /**
     * The base name is resolved on the class loader as a path, so the default texts live in
     * com/valtano/transform/editor/guimessages.properties, with locale files such as
     * guimessages_de.properties beside it. A value found in a more specific locale file takes
     * precedence over the base file. The trailing marker tells the Eclipse externalization tooling
     * not to flag this literal as text needing translation.
     */
    private static final String BUNDLE_NAME = "com.valtano.transform.editor.guimessages"; //$NON-NLS-1$

    /**
     * Each field below is filled by reflection with the value of the property key spelled exactly
     * like the field name, case included. Renaming a field without renaming its key in the bundle,
     * or the reverse, breaks the link. A field with no matching key is set to a placeholder text
     * naming the missing key, and a warning is logged, rather than being left null. Fields must
     * stay public, static and non-final for NLS to assign them.
     */
    public static String AbstractEditorContributor_ErrorOpeningForOutput;

    public static String AbstractEditorContributor_ErrorSavingForOutput;

    public static String AbstractEditorContributor_ErrorTempFileCreation;

    public static String AbstractEditorContributor_ExceptionDuringTestRun;

    public static String AbstractEditorContributor_OutputUnsaved;

    public static String AbstractEditorContributor_ProblemRefreshing;

    public static String AbstractEditorContributor_Processing;

    public static String AbstractEditorContributor_ReadDoc;

    public static String AbstractEditorContributor_SelectResource;

    public static String AbstractEditorContributor_ShowDocument;

    public static String AbstractEditorContributor_SpaceDocument;

    public static String AbstractEditorContributor_Test;

    public static String AbstractEditorContributor_TestRunComplete;

    public static String AbstractEditorContributor_TestRunCompleteTitle;

    public static String AbstractEditorContributor_TestRunExecPropsError;

    /**
     * Fields are grouped by the prefix before the underscore, but the prefix is only part of the
     * key name; NLS neither reads nor checks it, so grouping is purely for the reader.
     */
    public static String ApplyTemplateWizard_ApplyTemplate;

    public static String ApplyTemplateWizard_SelectAnchorDesc;

    public static String ApplyTemplateWizard_SelectTemplateAnchorDesc;

    public static String ApplyTemplateWizard_SelectTemplateDesc;

    public static String CreateFileAction_title;

    public static String CreateFolderAction_title;

    public static String DocFileImportWizard_DocExists;

    public static String DocFileImportWizard_SelectDoc;

    public static String DocImportSelectWizard_ImportSample;

    public static String DocImportSelectWizardPage_DontSelectSample;

    public static String DocImportSelectWizardPage_ImportFileAsDoc;

    public static String DocImportSelectWizardPage_ImportSampleFromFileSystem;

    public static String DocImportSelectWizardPage_SeleceResourceTitle;

    public static String DocImportSelectWizardPage_SelectResource;

    /**
     * A numeric suffix such as _0 is an ordinary part of the key, so DocRefSelectionSupport_0 and
     * DocRefSelectionSupport_NotReadOnlyTitle are fully independent entries, each needing its own
     * line in the bundle.
     */
    public static String DocRefSelectionSupport_0;

    public static String DocRefSelectionSupport_NotReadOnlyTitle;

    public static String DocResourceImportWizard_document;

    public static String DocResourceImportWizard_SampleDocument;

    public static String DocResourceImportWizard_SelectDocument;

    public static String DocResourceImportWizard_SelectSampleTitle;

    public static String DocumentTextViewPanel_0;

    public static String DocumentViewPanel_SaveResults;

    public static String DocumentViewPanel_ShowAs;

    public static String DocumentViewPanel_ShowFailed;

    public static String DocumentViewPanel_ShowingFirst;

    /**
     * The declaration order of the fields has no effect on loading, because NLS matches each key
     * by name. A new message can be added anywhere in the class, as long as the identical key is
     * added to the bundle.
     */
    public static String Editor_CreateNewFolder;

    public static String Editor_CreateNewFile;

    public static String Editor_CreateProject;

    public static String Editor_DocFoldersRenamedTitle;

    public static String Editor_DuplicateName;

    public static String Editor_Folder;

    public static String Editor_File;

    public static String Editor_InputStructNotFound;

    public static String Editor_LicenseFailed;

    public static String Editor_NameAlreadyExists;

    public static String Editor_ObjectDeleted;

    public static String Editor_OldDocRenamed;

    public static String Editor_OutputStructNotFound;

    public static String Editor_Project;

    public static String Editor_Reading;

    public static String Editor_RenameFailed;

    public static String Editor_Deleted;

    public static String EditorActions_Copyright;

    public static String EditorActions_Open;

    public static String EditorActions_OpenTransformerObject;

    public static String EditorContributorMap_0;

    public static String EditorContributorMap_CreateTestCase;

    public static String EditorContributorMap_EnterInputDocument;

    public static String EditorContributorMap_GeneratedQuery;

    public static String EditorContributorMap_GeneratingXQuery;

    public static String EditorContributorMap_GeneratingDSQL;

    public static String EditorContributorMap_Input;

    public static String EditorContributorMap_Output;

    public static String EditorContributorMap_PleaseAssociateStructs;

    public static String EditorContributorMap_SelectOutputResource;

    public static String EditorContributorMap_SelectSampleInput;

    public static String EditorContributorMap_SelectSampleOutput;

    /**
     * The trailing 1 makes this a separate key from EditorContributorMap_SelectSampleOutput above;
     * the two resolve to their own bundle entries and can hold different texts.
     */
    public static String EditorContributorMap_SelectSampleOutput1;

    public static String EditorContributorMap_ShowGeneratedXQuery;

    public static String EditorContributorMap_ShowGeneratedDSQL;

    public static String EditorContributorMap_Show;

    public static String EditorContributorMap_ShowSampleInput;

    public static String EditorContributorMap_ShowSampleOutput;

    public static String EditorContributorMap_TestCase;

    public static String EditorContributorMap_TestCaseInputValues;

    public static String EditorContributorMap_TestCaseOutputValues;

    public static String EditorContributorMap_TestCastOutput;

    public static String EditorContributorMap_TestRun;

    public static String EditorContributorMap_TestRunFromText;

    public static String EditorContributorMap_TestRunMap;

    public static String EditorContributorMap_TestRunOutput;

    public static String EditorContributorMap_TestRunSampleOutput;

    public static String EditorContributorMap_TestRunTo;

    public static String EditorContributorMap_TestRunToExternalFile;

    public static String EditorContributorMap_TestRunToResource;

    public static String EditorContributorMap_TestRunToWorkspaceFile;

    public static String EditorContributorMap_TestRuntToSampleOutput;

    public static String EditorContributorMap_XQueryOutput;

    public static String EditorContributorMap_DSQLOutput;

    public static String EditorContributorStruct_CurrentErrors;

    public static String EditorContributorStruct_ErrorsInRules;

    public static String EditorContributorStruct_FlatPastingRules;

    public static String EditorContributorStruct_Sample;

    public static String EditorContributorStruct_SelectSampleDoc;

    public static String EditorContributorStruct_ShowErrors;

    public static String EditorContributorStruct_Show;

    public static String EditorContributorStruct_ShowRules;

    public static String EditorContributorStruct_ShowSelectedSampleDoc;

    public static String EditorContributorStruct_ShowValues;

    public static String EditorFuncView_Functions;

    public static String EditorFuncView_FilterAction;

    public static String EditorFuncView_FilterActionDesc;

    public static String EditorFuncView_ClearAllAction;

    public static String EditorFuncView_ClearAllActionDesc;

    public static String EditorFuncView_ExpandAll;

    public static String EditorFuncView_CollapseAll;

    public static String EditorFuncView_ClearAllTitle;

    public static String EditorFuncView_ClearAllMessage;

    public static String EditorFuncView_NoDefaultExtension;

    /**
     * These ResultsView keys sit among the EditorFuncView ones, which is harmless since lookup is
     * by name. ResultsView_NoDefaultExtension and EditorFuncView_NoDefaultExtension are two
     * separate keys even though their suffixes match.
     */
    public static String ResultsView_OnlyOneDefaultExtensionAccepted;

    public static String ResultsView_NoDefaultExtension;

    public static String EditorMainObject_AttemptToCreateEditorNoFile;

    public static String EditorMainObject_ChangedLocalFS;

    public static String EditorMainObject_Document;

    public static String EditorMainObject_ErrorParsingExprText;

    public static String EditorMainObject_SpaceChanged;

    public static String EditorMainObjectDelegate_0;

    public static String EditorMap_DropInputHere;

    public static String EditorMap_DropOutputHere;

    public static String EditorMap_Input;

    public static String EditorMap_MapSpace;

    public static String EditorMap_NotSpecified;

    public static String EditorMap_Output;

    public static String EditorMap_SelectInput;

    public static String EditorMap_SelectInputDots;

    public static String EditorMap_SelectOutput;

    public static String EditorMap_SelectOutputDots;

    public static String EditorMap_ShowingOnlyVisibleELems;

    public static String EditorMap_UpdateLines;

    public static String EditorNamespaceContainer_Namespaces;

    public static String EditorNodeProps_nothingSelected;

    public static String EditorNodeProps_Unnamed;

    public static String EditorPrefs_ErrorSavingPrefs;

    public static String EditorStartupDialog_CopyExamples;

    public static String EditorStartupDialog_CreateMap;

    public static String EditorStartupDialog_CreateNewProject;

    public static String EditorStartupDialog_CreateOrImport;

    public static String EditorStartupDialog_CSVMapping;

    public static String EditorStartupDialog_EDIMapping;

    public static String EditorStartupDialog_GS11;

    public static String EditorStartupDialog_GS12;

    public static String EditorStartupDialog_GS13;

    public static String EditorStartupDialog_ImportCSVDoc;

    public static String EditorStartupDialog_InitialActions;

    public static String EditorStartupDialog_ManualCreateStruct;

    public static String EditorStartupDialog_OK;

    public static String EditorStartupDialog_PositionalFlatMapping;

    public static String EditorStartupDialog_Project;

    public static String EditorStartupDialog_ShowOnStartup;

    public static String EditorStartupDialog_Tutorials;

    public static String EditorStartupDialog_Welcome;

    public static String EditorStartupDialog_WelcomeTo;

    public static String EditorStartupDialog_WelcomeTo1;

    public static String EditorStartupDialog_XMLMapping;

    public static String EditorStruct_DefaultRep;

    public static String EditorStruct_RightClickToAddNewElem;

    public static String EditorStruct_ShowingOnlyVisible;

    public static String EditorStruct_StuctElems;

    public static String EditorTestDocViewerImpl_CalcHighlighting;

    public static String EditorTestDocViewerImpl_CalcHighlightingWith;

    public static String EditorTestDocViewerImpl_EnterSampleName;

    public static String EditorTestDocViewerImpl_IntroSelectStructInputDoc;

    public static String EditorTestDocViewerImpl_IntroSelectStructOutputDoc;

    public static String EditorTestDocViewerImpl_nodeNotFoundInDoc;

    public static String EditorTestDocViewerImpl_NotReadOnly;

    public static String EditorTestDocViewerImpl_Sample;

    public static String EditorTestDocViewerImpl_SampleOutputName;

    public static String EditorTestDocViewerImpl_SelectStructInputDoc;

    public static String EditorTestDocViewerImpl_SelectStructOutputDoc;

    public static String EditorTwoTree_Input;

    public static String EditorTwoTree_Output;

    public static String EditorTwoTree_TestCases;

    public static String ElemDiffComparePanel_left_lbl;

    public static String ElemDiffComparePanel_right_lbl;

    public static String ExtractMapWizard_ExtractMapForInheritance;

    public static String ExtractMapWizard_ExtractMapMessage;

    public static String ExtractMapWizard_ExtractMapTitle;

    /**
     * The three extension-manager keys share the suffix _error, but each is looked up by its full
     * name, so each needs its own entry in the bundle.
     */
    public static String CustomMapWizardExtensionManager_error;

    public static String FunctionViewExtensionManager_error;

    public static String ResultsViewExtensionManager_error;

    public static String GeneralPreferencePage_AllElements;

    public static String GeneralPreferencePage_AmpText;

    public static String GeneralPreferencePage_AmpTree;

    public static String GeneralPreferencePage_AutoLoadSampleDoc;

    public static String GeneralPreferencePage_DsqlMapShowDescription;

    public static String GeneralPreferencePage_DsqlMapCompletionProposalsAutoActivation;

    public static String GeneralPreferencePage_EnableDsqlMapJavaCalls;

    public static String GeneralPreferencePage_ExprDisplayMode;

    public static String GeneralPreferencePage_MapLines;

    public static String GeneralPreferencePage_MaxAutoInputSize;

    public static String GeneralPreferencePage_MaxExecutionStatusSize;

    public static String GeneralPreferencePage_MaxIters;

    public static String GeneralPreferencePage_MaxOutputSize;

    public static String GeneralPreferencePage_MaxRowsToShow;

    public static String GeneralPreferencePage_NoLines;

    public static String GeneralPreferencePage_OfferMapInheritance;

    public static String GeneralPreferencePage_OpenEditable;

    public static String GeneralPreferencePage_OpenReadOnly;

    public static String GeneralPreferencePage_OpenStructEditorMode;

    public static String GeneralPreferencePage_SelectedElement;

    public static String GeneralPreferencePage_ShowDeletedStructElems;

    public static String GeneralPreferencePage_PrettyPrintTestOutput;

    public static String GeneralPreferencePage_ShowResultsIfError;

    public static String GeneralPreferencePage_ShowStartDialog;

    public static String GeneralPreferencePage_WrapDocumentDisplay;

    public static String MapTypeSelectPage_SelectMapType;

    public static String MapTypeSelectPage_SelectMapTypeText;

    public static String NewActionProvider_New;

    public static String NewMapValidator_FileIsNull;

    public static String NewMapValidator_FileWithNoParent;

    public static String NewMapValidator_FileNameCollision;

    public static String NewMapWizard_NewMap;

    public static String NewCustomStructWizard_SelectDir;

    public static String NewCustomStructWizard_SelectSampleDocDesc;

    public static String NewCustomStructWizard_SelectSampleDocInstance;

    public static String NewCustomStructWizard_SelectStructToCustomize;

    public static String NewMainWizard_CreateMain;

    public static String NewMainWizard_NewSpace;

    public static String NewMapSelectWizard_SelectTypeOfNewMap;

    public static String NewReverseMapWizard_SelectDirAndNameReversed;

    public static String NewReverseMapWizard_SelectMapToReverse;

    public static String NewStructSelectWizard_NewStruct;

    public static String NewStructWizard_SelectSampleDocInstance;

    public static String NewStructWizard_SelectSampleDocInstanceDesc;

    public static String NewTransformMapWizard_UnhandledWizardDialog;

    public static String NodeEditors_SelectDatabase;

    public static String NodeEditors_SelectDocumentFolder;

    public static String NodeEditors_SelectElem;

    public static String NodeEditors_SelectMap;

    public static String NodeEditors_SelectNamespaceContainer;

    public static String NodeEditors_SelectProject;

    public static String NodeEditors_SelectRep;

    public static String NodeEditors_SelectStruct;

    public static String NodeEditors_SelectStructFolder;

    public static String Reports_SelectDirForReportOutput;

    public static String RepSelectPage_XMLRepAuto;

    public static String RepSelectPage_SelectOneRep;

    public static String RepSelectPage_SelectRep;

    /**
     * Key matching is case-sensitive, so the lowercase _tooltip suffix on the third field here
     * must appear in exactly that case in the properties file.
     */
    public static String RepPreferencePage_JsonSchemaGroup;

    public static String RepPreferencePage_JsonSchemaBlacklistedRefs;

    public static String RepPreferencePage_JsonSchemaBlacklistedRefs_tooltip;

    public static String ResultErrorPanel_AdditionalHelp;

    public static String ResultErrorPanel_ByteOffset;

    public static String ResultErrorPanel_Column;

    public static String ResultErrorPanel_ErrorNumber;

    public static String ResultErrorPanel_Line;

    public static String ResultErrorPanel_MsgNum;

    public static String ResultErrorPanel_ParenInput;

    public static String ResultErrorPanel_ParenOutput;

    public static String ResultErrorPanel_PublicId;

    public static String ResultErrorPanel_SystemId;

    public static String ResultErrorPanel_XQueryText;

    public static String ResultsDialog_CopyToClipboard;

    public static String ResultsPanel_0;

    public static String ResultsPanel_SaveResults;

    public static String ResultsPanel_ThereAreErrors;

    public static String ResultsView_ClearProblems;

    public static String ResultsView_CopyToClipboard;

    public static String ResultsView_errors;

    public static String ResultsView_NoProblems;

    public static String ResultsView_Problems;

    public static String ResultsView_SaveAsFile;

    public static String ResultsView_SaveAsXmlFile;

    public static String ResultsView_ShowProblemsInDialog;

    public static String ResultsView_showingOnlyFirst;

    public static String ResultsView_warnings;

    public static String SavableDialogPanel_AlreadyExists;

    public static String SavableDialogPanel_ConfirmOverwrite;

    public static String SavableDialogPanel_SaveFile;

    public static String SavableDialogPanel_UnableToSave;

    public static String SearchMatch_Main;

    public static String SearchPage_AdditionalSearching;

    public static String SearchPage_Contains;

    public static String SearchPage_Description;

    public static String SearchPage_Examine;

    public static String SearchPage_FullString;

    public static String SearchPage_IgnoreCase;

    public static String SearchPage_InheritedStructName;

    public static String SearchPage_InvalidMapElems;

    public static String SearchPage_Match;

    public static String SearchPage_Name;

    public static String SearchPage_ObjectTypes;

    public static String SearchPage_SearchExprs;

    public static String SearchPage_SearchFor;

    public static String SearchPage_SearchInterited;

    public static String SearchPage_StartsWith;

    public static String SearchQuery_in;

    public static String SearchQuery_SearchingFor;

    public static String SearchResult_matches;

    public static String SearchResultPage_Open;

    public static String SearchResultPage_DragAdapter_title;

    public static String SearchResultPage_DragAdapter_checkDeleteMessage;

    public static String SelectedNodePanelHolder_SpaceExpression;

    public static String SelectPage_0;

    public static String SelectPage_1;

    public static String SelectPage_2;

    public static String StructMergeContentViewer_newEl_lbl;

    public static String StructMergeContentViewer_noDiffs_lbl;

    public static String StructMergeContentViewer_viewer_title;

    public static String StructSelectWizardPage_CreateCustom;

    public static String StructSelectWizardPage_CreateManual;

    public static String StructSelectWizardPage_ImportStruct;

    public static String StructSelectWizardPage_NewCustomStruct;

    public static String StructSelectWizardPage_NewStruct;

    public static String StructSelectWizardPage_SelectMathodOfCreating;

    public static String TestContext_AcceptResults;

    public static String TestContext_CreateTestCase;

    public static String TestContext_HelpTroubleShooting;

    public static String TestContext_NoOutputProduced;

    public static String TestContext_TestRunResults;

    /**
     * The keys in this group mix lowercase and mixed-case segments, such as execprops_externalmap
     * versus TestRunExecProps; each must be copied into the bundle exactly as written, since no
     * case folding is applied.
     */
    public static String TestPreferencePage_execprops_externalmap_delim;

    public static String TestPreferencePage_execprops_externalmap_file;

    public static String TestPreferencePage_UseTestRunExecProps;

    public static String TestPreferencePage_TestRunExecPropsDelim;

    public static String TestPreferencePage_TestRunExecPropsFilename;

    public static String TestPreferencePage_TestRunExecPropsFilenameEmpty;

    public static String TestPreferencePage_TestRunExecPropsFilenameInvalidChar;

    public static String TransformProjectPropertiesPage_0;

    public static String TransformProjectPropertiesPage_1;

    public static String TransformProjectPropertiesPage_2;

    public static String TransformProjectPropertiesPage_ExceptionGetting;

    public static String TransformProjectPropertiesPage_ExceptionSetting;

    public static String TransformProjectPropertiesPage_RootPath;

    public static String TransformPropertiesPage_EditProperties;

    public static String TransformPropertiesPage_NoPropertiesAvailable;

    public static String TransformPropertiesPage_SelectRep;

    public static String UrlForm_URL;
    /**
     * From here on the fields are declared without blank lines between them. Spacing has no effect
     * on loading, and these fields are filled by the same static initializer as all the others.
     */
    public static String ExtraFlattenerProcessExtensionManager_error;
    public static String GeneratedColumnsPage_Result;
    public static String GeneratedColumnsPage_Title;
    public static String GeneratedColumnsPage_Warning;
    public static String NewCustomFlatStructWizard_BuildFlattenedStructure;
    public static String NewCustomFlatStructWizard_UnhandledWizardDialog;
    public static String NewCustomJoinStructWizard_FinishMessage;
    public static String NewCustomJoinStructWizard_FinishTitle;
    public static String NewCustomJoinStructWizard_JoinToStruct;
    public static String NewCustomJoinStructWizard_NewStructName;
    public static String NewCustomJoinStructWizard_NewStructNameDesc;
    public static String NewCustomJoinStructWizard_SelectFromStruct;
    public static String NewCustomJoinStructWizard_SelectSingleRowTables;
    public static String NewCustomJoinStructWizard_SelectTables;
    public static String NewFlatteningMapWizard_BuildFlattenedStructure;
    public static String NewFlatteningMapWizard_SavingFlattenedStructure;
    public static String NewFlatteningMapWizard_SavingFlatteningMap;
    public static String NewFlatteningMapWizard_SelectInputStructureDescription;
    public static String NewFlatteningMapWizard_SelectInputStructureTitle;
    public static String NewFlatteningMapWizard_SelectOutputStructureDescription;
    public static String NewFlatteningMapWizard_SelectOutputStructureTitle;
    public static String NewFlatteningMapWizard_UnhandledWizardDialog;
    public static String REMEditorPage_EditModel;
    public static String REMEditorPage_NoPivot;
    public static String REMEditorPage_SelectedPivot;
    public static String REMEditorPage_Title;
    public static String SchemaWeightPage_Result;
    public static String SchemaWeightPage_Title;
    public static String SchemaWeightPage_Warning;
    /**
     * Like every other field, this one is populated only when the static initializer below runs.
     * The JVM triggers that initializer on the first access to any field of this class, so no
     * reader ever sees a field before NLS has assigned it.
     */
    public static String StructSelectWizardPage_CreateCustomFlat;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, GuiMessages.class);
    }

    /**
     * The private constructor keeps the class from being instantiated. NLS needs only the Class
     * object and writes static fields, so no instance is ever required.
     */
    private GuiMessages() {
    }
}
