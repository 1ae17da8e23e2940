/*
 * Holds the localized UI strings for the structure editing screens. The static initializer passes
 * this class to NLS.initializeMessages, which fills each public static String field from the
 * bundle entry whose key equals the field name. Callers read the fields directly, for example as
 * popup action labels or as NLS.bind templates. Field names carry the prefix of the class that
 * uses them, and renaming a field requires renaming its key in the properties bundle.
 */
package com.valtano.transform.struct;

import org.eclipse.osgi.util.NLS;

public class GuiMessages extends NLS {
    /**
     * Base name of the properties bundle that NLS loads. It must match the bundle's
     * package-qualified name, or no field gets its text.
     */
    private static final String BUNDLE_NAME = "com.valtano.transform.struct.guimessages"; //$NON-NLS-1$

    /**
     * The DocRefNodeForm strings, grouped by their prefix like every group below.
     */
    public static String DocRefNodeForm_Doc;

    public static String DocRefNodeForm_DocType;

    public static String DocRefNodeForm_Elem;

    public static String DocRefNodeForm_ElemMapElem;

    public static String DocRefNodeForm_emptyStruct;

    public static String DocRefNodeForm_NoSampleSelected;

    public static String DocRefNodeForm_SelectedDoc;

    public static String DocRefNodeForm_UseTestOrShow;

    /**
     * Column and header texts for the element difference panel.
     */
    public static String ElemDiffPanel_Inherited;

    public static String ElemDiffPanel_Reason;

    public static String ElemDiffPanel_This;

    /**
     * ElemNodeForm strings. ElemNodeForm_None and ElemNodeForm_none are two separate keys, because
     * NLS matches field names case-sensitively.
     */
    public static String ElemNodeForm_IgnoreInheritedAdds;

    public static String ElemNodeForm_IgnoreInheritedAddsRO;

    public static String ElemNodeForm_Basic;

    public static String ElemNodeForm_ChildrenNoteShownRO_withLink;

    public static String ElemNodeForm_Column;

    public static String ElemNodeForm_ColumnSpace;

    public static String ElemNodeForm_DataFormat;

    public static String ElemNodeForm_DataType;

    public static String ElemNodeForm_DataTypeSpace;

    public static String ElemNodeForm_DecimalPlaces;

    public static String ElemNodeForm_Description;

    public static String ElemNodeForm_EDI;

    public static String ElemNodeForm_EdiElemRef;

    public static String ElemNodeForm_EdiElemType;

    public static String ElemNodeForm_ElementDoesNotAppear;

    public static String ElemNodeForm_ElemSpace;

    public static String ElemNodeForm_ElemType;

    public static String ElemNodeForm_ExternalName;

    public static String ElemNodeForm_Flat;

    public static String ElemNodeForm_FormatSpace;

    public static String ElemNodeForm_Group;

    public static String ElemNodeForm_GroupType;

    public static String ElemNodeForm_ImpliedDecimal;

    public static String ElemNodeForm_IncludeInit;

    public static String ElemNodeForm_IncludeTerm;

    public static String ElemNodeForm_Inheritance;

    public static String ElemNodeForm_InheritedRoot;

    public static String ElemNodeForm_InheritsFrom;

    public static String ElemNodeForm_Initiator;

    public static String ElemNodeForm_InitiatorSpace;

    public static String ElemNodeForm_InitIncluded;

    public static String ElemNodeForm_Name;

    public static String ElemNodeForm_NamespaceSpace;

    public static String ElemNodeForm_None;

    public static String ElemNodeForm_Null;

    public static String ElemNodeForm_none;

    public static String ElemNodeForm_nullable;

    public static String ElemNodeForm_OccursMinMax;

    public static String ElemNodeForm_Quote;

    public static String ElemNodeForm_QuoteHandling;

    public static String ElemNodeForm_RefSpace;

    public static String ElemNodeForm_Release;

    public static String ElemNodeForm_SelectInheritsFromStruct;

    public static String ElemNodeForm_SelectUseChildrenOf;

    public static String ElemNodeForm_SequenceId;

    public static String ElemNodeForm_SequenceIdSpace;

    public static String ElemNodeForm_SequenceSpace;

    public static String ElemNodeForm_Size;

    public static String ElemNodeForm_SizeMinMax;

    public static String ElemNodeForm_SpecfyMinus1;

    public static String ElemNodeForm_StartOffset;

    public static String ElemNodeForm_StartOffsetSpace;

    public static String ElemNodeForm_SyntaxRules;

    public static String ElemNodeForm_TemplateAnchor;

    public static String ElemNodeForm_TemplateAnchorSpace;

    public static String ElemNodeForm_Terminator;

    public static String ElemNodeForm_TerminatorSpace;

    public static String ElemNodeForm_TermIncluded;

    public static String ElemNodeForm_Text;

    public static String ElemNodeForm_UseChildrenOf;

    public static String ElemNodeForm_UseChildrenOfRO;

    public static String ElemNodeForm_Visible;

    public static String ElemNodeForm_XpathName;

    public static String ElemNodeForm_XpathNameSpace;

    /**
     * ElemNodeGuiHandler popup labels. DiffsFromInherited is used as an NLS.bind template, with
     * the element as its argument.
     */
    public static String ElemNodeGuiHandler_DiffsFromInherited;

    public static String ElemNodeGuiHandler_GotoInheritedElem;

    public static String ElemNodeGuiHandler_GotoInheritedStruct;

    public static String ElemNodeGuiHandler_MapAsDefaultValue;

    public static String ElemNodeGuiHandler_MapValue;

    public static String ElemNodeGuiHandler_ShowDiffs;

    public static String ElemNodeGuiHandler_ShowSample;

    public static String ElemNodeGuiHandler_ShowValue;

    /**
     * The four lines that MapElemNodeForm shows in order, one title each.
     */
    public static String MapElemNodeForm_NoStruct1;

    public static String MapElemNodeForm_NoStruct2;

    public static String MapElemNodeForm_NoStruct3;

    public static String MapElemNodeForm_NoStruct4;

    /**
     * StructNodeForm field labels, selection prompts and explanations.
     */
    public static String StructNodeForm_DefaultRep;

    public static String StructNodeForm_DocumentFolder;

    public static String StructNodeForm_RowElem;

    public static String StructNodeForm_Sample_Explanation;

    public static String StructNodeForm_SelectDefaultRep;

    public static String StructNodeForm_SelectDocumentFolder;

    public static String StructNodeForm_SelectRowElem;

    public static String StructNodeForm_ShowOnlyVisible;

    /**
     * Labels for StructNodeGuiHandler actions.
     */
    public static String StructNodeGuiHandler_GenerateSample;

    public static String StructNodeGuiHandler_OpenDeleted;

    /**
     * Title and text of the warning dialog shown before a map conversion deletes children.
     */
    public static String GroupTypeChangeHandler_message;

    public static String GroupTypeChangeHandler_title;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, GuiMessages.class);
    }

    /**
     * The class only holds static fields, so it is never instantiated.
     */
    private GuiMessages() {
    }
}
