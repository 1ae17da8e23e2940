/*
 * Holds externalised UI strings for the map editor. Loading the class runs NLS.initializeMessages,
 * which fills each public static String field from the "guimessages" properties bundle in this
 * package, pairing each field with the key of the same name. The values are read as plain static
 * fields, and those with placeholders can be filled through NLS.bind.
 */
package com.valtano.transform.map;

import org.eclipse.osgi.util.NLS;

public class GuiMessages extends NLS
{
    private static final String BUNDLE_NAME =
        "com.valtano.transform.map.guimessages"; //$NON-NLS-1$

    /**
     * Private because the class is only a holder of static fields and is never instantiated.
     */
    private GuiMessages()
    {
    }

    static
    {
        // Runs once, when the class is first used. Renaming a field without renaming its key in
        // the bundle breaks that pairing, and NLS then reports the message as missing.
        NLS.initializeMessages(BUNDLE_NAME, GuiMessages.class);
    }

    /**
     * Texts keyed DirectoryExecMapNodeForm_*, one field per bundle key. The field name must match
     * the key exactly.
     */
    public static String DirectoryExecMapNodeForm_DirectoryPollingMap;

    public static String DirectoryExecMapNodeForm_ErrorInputDir;

    public static String DirectoryExecMapNodeForm_ExecuteMap;

    public static String DirectoryExecMapNodeForm_InputDir;

    public static String DirectoryExecMapNodeForm_OutputDir;

    public static String DirectoryExecMapNodeForm_ResultsDir;

    public static String DirectoryExecMapNodeForm_SelectMapToExecute;

    public static String DirectoryExecMapNodeForm_SuccessfulInputDir;

    /**
     * MapElemNodeGuiHandler keys. The numbered key _0 is looked up by name in the same way as the
     * named ones.
     */
    public static String MapElemNodeGuiHandler_0;

    public static String MapElemNodeGuiHandler_CreateTestCase;

    public static String MapElemNodeGuiHandler_DeleteInvalid;

    public static String MapElemNodeGuiHandler_DontInherit;

    public static String MapElemNodeGuiHandler_ErrorAddingParentMap;

    public static String MapElemNodeGuiHandler_ExecuteTestCases;

    public static String MapElemNodeGuiHandler_ExpandRecursive;

    public static String MapElemNodeGuiHandler_GotoInheritedMapElem;

    public static String MapElemNodeGuiHandler_GotoStructElem;

    public static String MapElemNodeGuiHandler_InheritFromMap;

    public static String MapElemNodeGuiHandler_RefsToOutput;

    public static String MapElemNodeGuiHandler_RemoveExprs;

    public static String MapElemNodeGuiHandler_RemoveRecursiveChildElems;

    public static String MapElemNodeGuiHandler_RevertThisToInherited;

    public static String MapElemNodeGuiHandler_RevertThisAndChildrenToInherited;

    public static String MapElemNodeGuiHandler_SelectMapToInheritFrom;

    public static String MapElemNodeGuiHandler_SetSplitUnrollDescription;

    public static String MapElemNodeGuiHandler_ShowOutputText;

    public static String MapElemNodeGuiHandler_ShowSample;

    public static String MapElemNodeGuiHandler_SplitLoop;

    public static String MapElemNodeGuiHandler_TestRun;

    public static String MapElemNodeGuiHandler_UnrollFromLoop;

    public static String MapElemNodeGuiHandler_YouMayInherit;

    /**
     * MapNodeForm keys. Each Select* key has a matching field without the Select prefix, except
     * StructVal and OutputVal.
     */
    public static String MapNodeForm_InputDocFolder;

    public static String MapNodeForm_InputRep;

    public static String MapNodeForm_InputShowVis;

    public static String MapNodeForm_InputStruct;

    public static String MapNodeForm_StructVal;

    public static String MapNodeForm_NextMap;

    public static String MapNodeForm_OutputDocFolder;

    public static String MapNodeForm_OutputRep;

    public static String MapNodeForm_OutputShowVis;

    public static String MapNodeForm_OutputStruct;

    public static String MapNodeForm_OutputVal;

    public static String MapNodeForm_SampleExplaination;

    public static String MapNodeForm_SelectInputDocFolder;

    public static String MapNodeForm_SelectInputRep;

    public static String MapNodeForm_SelectInputStruct;

    public static String MapNodeForm_SelectNextMap;

    public static String MapNodeForm_SelectOutputDocFolder;

    public static String MapNodeForm_SelectOutputRep;

    public static String MapNodeForm_SelectOutputStruct;

    public static String MapNodeForm_StoreInput;

    public static String MapNodeForm_StoreOutput;

    /**
     * MapNodeGuiHandler keys.
     */
    public static String MapNodeGuiHandler_CannotExtractMap;

    public static String MapNodeGuiHandler_ExtractNewInheritedMap;

    public static String MapNodeGuiHandler_GotoInputStruct;

    public static String MapNodeGuiHandler_GotoOutputStruct;

    public static String MapNodeGuiHandler_Synchronize;

    /**
     * MapRefNodeForm keys.
     */
    public static String MapRefNodeForm_InputMapElemAnchor;

    public static String MapRefNodeForm_OutputMapElemAnchor;

    public static String MapRefNodeForm_ParentMap;

    public static String MapRefNodeForm_ReverseMapping;

    /**
     * MapRefNodeGuiHandler keys.
     */
    public static String MapRefNodeGuiHandler_CanceledByUser;

    public static String MapRefNodeGuiHandler_NotCompatStruct;

    public static String MapRefNodeGuiHandler_SelectAnchorTitle;

    public static String MapRefNodeGuiHandler_SelectInputMapElem;

    public static String MapRefNodeGuiHandler_SelectOutputMapElem;

    /**
     * SetUnrollSplitDescriptionAction keys: two dialog titles and one dialog message.
     */
    public static String SetUnrollSplitDescriptionAction_splitDialogTitle;

    public static String SetUnrollSplitDescriptionAction_unrollDialogTitle;

    public static String SetUnrollSplitDescriptionAction_dialogMessage;

    /**
     * The only ValueMapElemNodeGuiHandler key.
     */
    public static String ValueMapElemNodeGuiHandler_Delete;

}
