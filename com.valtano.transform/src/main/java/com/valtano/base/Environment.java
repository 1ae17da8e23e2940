package com.valtano.base;

import org.eclipse.core.runtime.Platform;

/**
 * Process-wide flags describing how the program runs.
 */
public class Environment
{
    protected static boolean _batchTestMode;
    protected static boolean _ignoreIncarnation;

    /** True while automated tests drive the program: no dialogs wait for a user. */
    public static boolean isBatchTestMode()
    {
        return _batchTestMode;
    }

    public static void setBatchTestMode(boolean batchTestMode)
    {
        _batchTestMode = batchTestMode;
    }

    /** Tests set this so that saved files do not depend on the run that wrote them. */
    public static void setIgnoreIncarnation(boolean ignoreIncarnation)
    {
        _ignoreIncarnation = ignoreIncarnation;
    }

    public static boolean isIgnoreIncarnation()
    {
        return _ignoreIncarnation;
    }

    /** Set by system property com.valtano.assumeWorkspaceEmpty (tests): create the default project anyway. */
    public static boolean isAssumeWorkspaceEmpty()
    {
        return Boolean.getBoolean("com.valtano.assumeWorkspaceEmpty");
    }

    /** True when running inside the host studio (its core bundle is present). */
    public static boolean isTalendStudio()
    {
        try {
            return Platform.isRunning() && Platform.getBundle("org.talend.core.runtime") != null;
        }
        catch (RuntimeException | LinkageError e) {
            return false;
        }
    }
}
