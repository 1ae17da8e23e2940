/*
 * Holds the user-visible texts of the GUI framework as public static String fields. NLS fills them
 * once, when the class is loaded, from the properties bundle named by BUNDLE_NAME. Code reads a
 * text as a plain field, for example Messages.GuiUtils_Help, and passes it to NLS.bind when it has
 * placeholders. Each field name must match a key in the bundle, so renaming a field means renaming
 * its key too.
 */
package com.valtano.gui;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the GUI framework; each field is filled by NLS from the entry of the same name.
 */
public class Messages extends NLS
{
    /**
     * Base name of the properties bundle, resolved through the class loader of this class.
     */
    private static final String BUNDLE_NAME = "com.valtano.gui.messages"; //$NON-NLS-1$

    public static String        AppEditorImpl_Error;
    public static String        AppEditorImpl_Warning;

    public static String        BugReportDialog_Copy;
    public static String        BugReportDialog_Message;
    public static String        BugReportDialog_Title;

    public static String        BaseNodeEditor_NoEntries;
    public static String        BaseNodeForm_Name;
    public static String        BaseNodeForm_Description;

    public static String        BaseTypeNodeGuiHandler_Open;
    public static String        BaseTypeNodeGuiHandler_NewRoot;
    public static String        BaseTypeNodeGuiHandler_NewChild;
    public static String        BaseTypeNodeGuiHandler_NewBefore;
    public static String        BaseTypeNodeGuiHandler_NewAfter;
    public static String        BaseTypeNodeGuiHandler_Properties;

    /**
     * GuiUtils.getHelpLabel returns GuiUtils_Help when a help context has no related topic.
     * Otherwise it passes GuiUtils_HelpOn to NLS.bind with the first topic's label, so that text
     * should hold a {0} placeholder.
     */
    public static String        GuiUtils_Help;
    public static String        GuiUtils_HelpOn;

    public static String        LoggerPreferencePage_LoggerContent;

    public static String        LoggerPreferencePage_LoggerDestination;

    public static String        NodePage_NoProjects;

    public static String        NodePage_NewTitle;
    public static String        NodePage_SelectTitle;
    public static String        NodePage_Folder;
    public static String        NodePage_Name;
    public static String        NodePage_SelectNode;
    public static String        NodePage_SelectFolder;
    public static String        NodePage_NotWritable;
    public static String        NodePage_EnterName;
    public static String        NodePage_Exists;
    public static String        FilePage_File;
    public static String        FilePage_Browse;
    public static String        FilePage_NotFound;
    public static String        SourcePage_Title;
    public static String        SourcePage_Source;
    public static String        SourcePage_File;
    public static String        SourcePage_Folder;
    public static String        PropertiesPage_Title;
    public static String        WorkSpaceNodeSourcePage_Select;
    public static String        RestApiNodeSourcePage_Title;
    public static String        RestApiNodeSourcePage_None;
    public static String        RestApiNodeSourcePage_Selected;
    public static String        ResourcePage_Select;

    static {
        // Runs at class load, so every field is already filled before any code reads one.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so that no instances are made; only the static fields are used.
     */
    private Messages()
    {
    }
}
