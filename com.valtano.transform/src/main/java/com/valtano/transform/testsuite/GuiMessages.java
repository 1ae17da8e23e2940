/*
 * Localized texts of the test execution view, filled by Eclipse NLS from the bundle named in BUNDLE_NAME.
 */
package com.valtano.transform.testsuite;

import org.eclipse.osgi.util.NLS;

public class GuiMessages
    extends NLS
{
    private static final String BUNDLE_NAME = "com.valtano.transform.testsuite.guimessages"; //$NON-NLS-1$

    private GuiMessages()
    {
    }

    static
    {
        NLS.initializeMessages(BUNDLE_NAME, GuiMessages.class);
    }

    public static String TestCaseNodeGuiHandler_Execute;
    public static String TestExecutionView_GotoTestCase;
    public static String TestExecutionView_ShowFailureDiffs;
    public static String TestExecutionView_TestCase;
    public static String TestCaseNode_Name;
    public static String CounterPanel_Runs;
    public static String CounterPanel_Ignored;
    public static String CounterPanel_Failures;
    public static String TestCaseResultPanel_Header;
}
