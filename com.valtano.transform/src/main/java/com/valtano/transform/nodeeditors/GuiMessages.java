/*
 * Holds the localized strings for the node editor dialogs. NLS fills each public static field from
 * the bundle key with the same name when the class loads.
 */
package com.valtano.transform.nodeeditors;

import org.eclipse.osgi.util.NLS;

public class GuiMessages extends NLS
{
    private static final String BUNDLE_NAME = "com.valtano.transform.nodeeditors.guimessages";

    public static String        IoExprRepNodeEditor_SelectRep;
    public static String        TestSuiteTreeNodeEditor_SelectInputElem;
    public static String        TestSuiteTreeNodeEditor_SelectOutputElem;

    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, GuiMessages.class);
    }

    /**
     * Private because only the static fields are used.
     */
    private GuiMessages()
    {
    }
}
