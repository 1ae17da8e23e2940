/*
 * Holds the localized GUI strings for the namespace container screens. When the class loads, NLS
 * fills each public static String field from the guimessages bundle, matching each field to the
 * bundle key with the same name.
 */
package com.valtano.transform.namespacecontainer;

import org.eclipse.osgi.util.NLS;

public class GuiMessages extends NLS
{
    private static final String BUNDLE_NAME = "com.valtano.transform.namespacecontainer.guimessages"; //$NON-NLS-1$

    public static String        NamespaceContainerNodeForm_DefaultURI;
    public static String        NamespaceNodeForm_Directory;
    public static String        NamespaceNodeForm_MadeUp;
    public static String        NamespaceNodeForm_Prefix;
    public static String        NamespaceNodeForm_URI;
    public static String        NamespaceNodeGuiHandler_NewSpace;

    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, GuiMessages.class);
    }

    /**
     * Private so the class is never instantiated; only its static fields are read.
     */
    private GuiMessages()
    {
    }

}
