/*
 * Holds localized GUI strings for this package: the static block fills each public String field
 * from the guimessages bundle by field name when the class loads.
 */
package com.valtano.transform.doc;

import org.eclipse.osgi.util.NLS;

public class GuiMessages extends NLS
{
    private static final String BUNDLE_NAME = "com.valtano.transform.doc.guimessages"; //$NON-NLS-1$

    public static String        DocRefNodeGuiHandler_GoToDoc;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, GuiMessages.class);
    }

    private GuiMessages()
    {
    }
}
