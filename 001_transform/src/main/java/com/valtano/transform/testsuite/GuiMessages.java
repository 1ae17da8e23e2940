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

    public static String TestExecutionView_GotoTestCase;
    public static String TestExecutionView_ShowFailureDiffs;
    public static String TestExecutionView_TestCase;
}
