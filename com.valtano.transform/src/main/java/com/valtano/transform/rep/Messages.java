/*
 * Holds the localized texts of the COBOL record pages as static String fields that are filled from
 * a resource bundle by field name.
 */
package com.valtano.transform.rep;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the COBOL record pages (messages bundle, by field name).
 */
public class Messages extends NLS
{
    private static final String BUNDLE_NAME = "com.valtano.transform.rep.messages"; //$NON-NLS-1$

    public static String CobolRecordLoopSelectPage_0;
    public static String CobolRecordLoopSelectPage_1;
    public static String CobolRecordLoopSelectPage_2;
    public static String CobolRecordSelectPage_0;
    public static String CobolRecordSelectPage_1;
    public static String CobolRecordSelectPage_2;

    static {
        // Each public static field is set from the bundle key with the same name when the class
        // loads.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Only static fields are used, so no instance is made.
     */
    private Messages()
    {
    }
}
