package com.valtano.base;

import org.eclipse.core.runtime.IStatus;

import com.valtano.util.Util;

/**
 * Static helpers of the node framework.
 */
public class BaseUtils
{
    public static void impossible(Exception ex)
    {
        Util.impossible(ex);
    }

    /**
     * True when a logged status deserves a bug report: an error, not carrying ignoreText, that
     * comes from this program's plug-ins or whose exception passed through this program's code.
     */
    public static boolean filterLogReport(IStatus status, String plugin, String ignoreText)
    {
        if (status.getSeverity() != IStatus.ERROR)
            return false;
        if (ignoreText != null && status.getMessage() != null && status.getMessage().contains(ignoreText))
            return false;
        if (plugin != null && plugin.startsWith("com.valtano"))
            return true;
        for (Throwable t = status.getException(); t != null; t = t.getCause()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().startsWith("com.valtano.") || e.getClassName().startsWith("org.talend.transform."))
                    return true;
            }
            if (t.getCause() == t)
                break;
        }
        return false;
    }
}
