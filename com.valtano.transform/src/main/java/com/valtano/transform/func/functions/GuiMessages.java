/*
 * Localized texts of the function forms, filled by Eclipse NLS from the bundle named in BUNDLE_NAME.
 */
package com.valtano.transform.func.functions;

import org.eclipse.osgi.util.NLS;

/**
 * Each public static String field is assigned by NLS from the bundle entry whose key equals the
 * field name when the class is initialized.
 */
public class GuiMessages
    extends NLS
{
    /**
     * Must match the bundle's base name on the class path, since NLS loads the texts by this name.
     */
    private static final String BUNDLE_NAME = "com.valtano.transform.func.functions.guimessages"; //$NON-NLS-1$

    /**
     * Private, so the class cannot be instantiated from outside; only its static fields are read.
     */
    private GuiMessages()
    {
    }

    static
    {
        // Runs once when the class loads, so the first read of any field already sees its
        // localized text.
        NLS.initializeMessages(BUNDLE_NAME, GuiMessages.class);
    }

    /**
     * Field names are the bundle keys, so renaming a field needs the same change in the bundle
     * file.
     */
    public static String DatabaseJoinNodeForm_JoinType;
    public static String DatabaseJoinNodeForm_WhereCondition;
    public static String DatabaseSelectNodeForm_QueryString;
    public static String DatabaseSelectNodeForm_WhereCond;
    public static String DatabaseSelectNodeForm_WhereOrQuery;
    public static String MapValuesMapperForm_AddSymbolMapping;
    public static String MapValuesMapperForm_AutoMapDialog_Msg;
    public static String MapValuesMapperForm_AutoMapDialog_Option;
    public static String MapValuesMapperForm_AutoMapParam_Description;
    public static String MapValuesMapperForm_AutoMapParam_Name;
    public static String MapValuesMapperForm_AutoMap_Label;
    public static String MapValuesMapperForm_AutoMap_Tooltip;
    public static String MapValuesMapperForm_ClearAllSymbolMapping;
    public static String MapValuesMapperForm_Redo;
    public static String MapValuesMapperForm_RemoveSymbolMapping;
    public static String MapValuesMapperForm_Undo;
    public static String MapValuesNodeForm_DragValuesToOutput;
    public static String MapValuesNodeForm_InputValues;
    public static String MapValuesNodeForm_OutputValues;
    public static String MapValuesNodeForm_ShowOnlyMapped;
    public static String MapValuesNodeForm_notSpecified;
    public static String XPathLengthForm_Length;
    public static String XPathNodeForm_FuncArgs;
    public static String XPathPatternForm_Pattern;
    public static String XPathStartLengthForm_Length;
    public static String XPathStartLengthForm_Start;
}
