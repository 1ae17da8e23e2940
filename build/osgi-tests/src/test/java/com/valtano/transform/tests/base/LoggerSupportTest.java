/*
 * Checks that the logging preferences in the com.valtano.transform instance scope choose the
 * java.util.logging level and destination applied by LoggerSupport.setupLogging. It also checks
 * that the choice list shipped with the runtime offers the values used. The preferences are read
 * only when setupLogging is called. tearDown therefore removes both preferences and calls it
 * again, so later tests run with them unset.
 */
package com.valtano.transform.tests.base;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.valtano.base.AppRuntimeImpl;
import com.valtano.base.LoggerSupport;

/** The logging preferences set how much the program's loggers log and where it goes. */
class LoggerSupportTest {

    IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.valtano.transform");

    @AfterEach
    void tearDown() {
        prefs.remove(LoggerSupport.PREF_CONTENT);
        prefs.remove(LoggerSupport.PREF_DEST);
        LoggerSupport.setupLogging(null);
    }

    @Test
    void preferencesChooseLevelAndDestination() throws Exception {
        URL choices = new AppRuntimeImpl(null, null).getResource("logprops/logprops.txt");
        Properties p = new Properties();
        try (InputStream in = choices.openStream()) {
            p.load(in);
        }
        // The shipped choice list must still offer the level and the destination that the test
        // sets below.
        assertEquals("FINE", p.getProperty("content.4"));
        assertEquals(LoggerSupport.DEST_FILE, p.getProperty("dest.2"));

        Logger logger = Logger.getLogger(LoggerSupportTest.class.getName());
        prefs.put(LoggerSupport.PREF_CONTENT, "WARNING");
        prefs.put(LoggerSupport.PREF_DEST, LoggerSupport.DEST_FILE);
        // Called after both puts, because the new level and destination are read only at this
        // point.
        LoggerSupport.setupLogging(null);
        assertFalse(logger.isLoggable(Level.INFO));
        // the program logs through SLF4J, whose provider in the runtime hands the records to java.util.logging
        org.slf4j.LoggerFactory.getLogger(LoggerSupportTest.class).warn("written to the file");
        org.slf4j.LoggerFactory.getLogger(LoggerSupportTest.class).info("filtered out");
        LoggerSupport.setupLogging(null); // flushes and closes the file
        // The log file lies in the bundle's state location, under the name LoggerSupport.LOG_FILE.
        String log = Files.readString(Platform.getStateLocation(Platform.getBundle("com.valtano.transform"))
            .append(LoggerSupport.LOG_FILE).toFile().toPath());
        assertTrue(log.contains("written to the file"));
        assertFalse(log.contains("filtered out"));

        // The second setting raises the level to FINE and switches output off.
        prefs.put(LoggerSupport.PREF_CONTENT, "FINE");
        prefs.put(LoggerSupport.PREF_DEST, LoggerSupport.DEST_NONE);
        LoggerSupport.setupLogging(null);
        assertTrue(logger.isLoggable(Level.FINE));
        // With DEST_NONE no handler remains on the "com.valtano" logger, yet the FINE level still
        // passes the loggable check.
        assertTrue(Logger.getLogger("com.valtano").getHandlers().length == 0);
    }
}
