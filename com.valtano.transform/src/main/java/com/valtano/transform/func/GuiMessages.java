package com.valtano.transform.func;

import org.eclipse.osgi.util.NLS;

/** Texts of the default Functions view pane and the user function form. */
public class GuiMessages extends NLS
{
    private static final String BUNDLE_NAME = "com.valtano.transform.func.guimessages"; //$NON-NLS-1$

    public static String DefaultFunctionViewExtension_AddFavorite;
    public static String DefaultFunctionViewExtension_RemoveFavorite;
    public static String UserFuncNodeForm_Parameters;

    static {
        NLS.initializeMessages(BUNDLE_NAME, GuiMessages.class);
    }
}
