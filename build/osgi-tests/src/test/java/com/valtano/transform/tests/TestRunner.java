/*
 * Runs inside the running Equinox as an application. It collects the test classes found in its own
 * bundle into one discovery request and runs them on a launcher that knows only the Jupiter
 * engine. A summary listener gathers the results. start then prints them, and its return value
 * becomes the application's exit status.
 */
package com.valtano.transform.tests;

import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The application com.valtano.transform.tests.runner: runs every *Test class of this bundle with the JUnit
 * Platform inside the running Equinox, prints the failures and a closing line "N passed, N failed", and exits
 * non-zero when a test failed.
 */
public class TestRunner implements IApplication {

    @Override
    public Object start(IApplicationContext context) throws Exception {
        Bundle bundle = FrameworkUtil.getBundle(getClass());
        LauncherDiscoveryRequestBuilder request = LauncherDiscoveryRequestBuilder.request();
        // The search is recursive from the bundle root. findEntries returns null when nothing
        // matches, which the null check turns into an empty run.
        Enumeration<URL> entries = bundle.findEntries("/", "*Test.class", true);
        while (entries != null && entries.hasMoreElements()) {
            String path = entries.nextElement().getPath();
            // Turns an entry path into a class name by dropping the leading slash and the ".class"
            // suffix. For example, "/com/valtano/transform/tests/base/FileHandlerTest.class"
            // becomes "com.valtano.transform.tests.base.FileHandlerTest".
            String name = path.substring(1, path.length() - ".class".length()).replace('/', '.');
            // The class is loaded through the bundle, so it resolves against this bundle's imports
            // rather than the launcher's class loader.
            request.selectors(DiscoverySelectors.selectClass(bundle.loadClass(name)));
        }
        // engines and listeners are given here: ServiceLoader does not see across bundles
        Launcher launcher = LauncherFactory.create(LauncherConfig.builder()
                .enableTestEngineAutoRegistration(false)
                .enableTestExecutionListenerAutoRegistration(false)
                .enableLauncherSessionListenerAutoRegistration(false)
                .enableLauncherDiscoveryListenerAutoRegistration(false)
                .enablePostDiscoveryFilterAutoRegistration(false)
                .addTestEngines(new JupiterTestEngine())
                .build());
        SummaryGeneratingListener listener = new SummaryGeneratingListener();
        launcher.execute(request.build(), listener);
        TestExecutionSummary summary = listener.getSummary();
        PrintWriter out = new PrintWriter(System.out, true);
        // Each failure is printed with at most 30 lines of its stack trace.
        summary.printFailuresTo(out, 30);
        long failed = summary.getTotalFailureCount();
        out.println(summary.getTestsSucceededCount() + " passed, " + failed + " failed");
        // IApplication.EXIT_OK is the Integer 0. Any failed test returns 1, so a script running
        // the application can tell the two apart.
        return failed == 0 ? IApplication.EXIT_OK : Integer.valueOf(1);
    }

    @Override
    public void stop() {
    }
}
