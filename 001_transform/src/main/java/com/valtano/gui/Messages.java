package com.valtano.gui;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the GUI framework; each field is filled by NLS from the entry of the same name.
 */
public class Messages extends NLS
{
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

    public static String        GuiUtils_Help;
    public static String        GuiUtils_HelpOn;

    public static String        LoggerPreferencePage_LoggerContent;

    public static String        LoggerPreferencePage_LoggerDestination;

    public static String        NodePage_NoProjects;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    }
}
