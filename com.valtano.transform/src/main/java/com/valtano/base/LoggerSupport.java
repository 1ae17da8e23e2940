package com.valtano.base;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import com.valtano.utillog.Log;

/**
 * Makes the program's loggers and sets, from the preferences of the logging page, how much they
 * log (PREF_CONTENT: a java.util.logging level name) and where (PREF_DEST: one of DEST_*). The
 * choices the page offers are listed in resource logprops/logprops.txt.
 */
public class LoggerSupport
{
    public static final String   PREF_CONTENT    = "com.valtano.logger.content";
    public static final String   PREF_DEST       = "com.valtano.logger.dest";
    public static final String   DEST_CONSOLE    = "Console";
    public static final String   DEST_FILE       = "Log file";
    public static final String   DEST_NONE       = "None";
    public static final String   DEFAULT_CONTENT = "INFO";
    /** The file the log goes to with DEST_FILE, in the bundle's state folder of the workspace. */
    public static final String   LOG_FILE        = "transform.log";

    /** The loggers of the program's packages, kept so that java.util.logging keeps their settings. */
    protected static final List<Logger> _loggers = new ArrayList<>();
    protected static Handler            _handler;

    /** A logger named after the class that calls this. */
    public static Log makeLogger()
    {
        return new Log(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass().getName());
    }

    /** Applies the logging preferences; a log file that cannot be opened is reported to editor. */
    public static synchronized void setupLogging(AppEditor editor)
    {
        Bundle bundle = FrameworkUtil.getBundle(LoggerSupport.class);
        IPreferencesService prefs = Platform.isRunning() ? Platform.getPreferencesService() : null;
        String content = DEFAULT_CONTENT;
        String dest = DEST_CONSOLE;
        if (prefs != null && bundle != null) {
            content = prefs.getString(bundle.getSymbolicName(), PREF_CONTENT, content, null);
            dest = prefs.getString(bundle.getSymbolicName(), PREF_DEST, dest, null);
        }
        Level level;
        try {
            level = Level.parse(content);
        }
        catch (IllegalArgumentException e) {
            level = Level.parse(DEFAULT_CONTENT);
        }

        if (_loggers.isEmpty()) {
            _loggers.add(Logger.getLogger("com.valtano"));
            _loggers.add(Logger.getLogger("org.talend.transform"));
        }
        for (Logger l : _loggers) {
            l.setLevel(level);
            l.setUseParentHandlers(false);
            if (_handler != null)
                l.removeHandler(_handler);
        }
        if (_handler != null)
            _handler.close();
        _handler = null;
        try {
            if (DEST_FILE.equals(dest) && bundle != null) {
                IPath file = Platform.getStateLocation(bundle).append(LOG_FILE);
                _handler = new FileHandler(file.toOSString(), true);
                _handler.setFormatter(new SimpleFormatter());
            }
            else if (!DEST_NONE.equals(dest)) {
                _handler = new ConsoleHandler();
            }
        }
        catch (IOException | RuntimeException e) {
            if (editor != null)
                editor.showError("Cannot open the log file", e);
            _handler = new ConsoleHandler();
        }
        if (_handler != null) {
            _handler.setLevel(Level.ALL);
            for (Logger l : _loggers)
                l.addHandler(_handler);
        }
    }
}
