package com.valtano.transform.tests.help;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.help.internal.server.WebappManager;
import org.junit.jupiter.api.Test;

/**
 * Help > Help Contents and the live help actions need the help web application in the runtime: the help
 * server (Jetty, the servlet bridge, the servlet registry) starts and serves its JSP pages.
 */
class HelpWebappTest {

    @Test
    void helpServerServesTheHelpWebapp() throws Exception {
        WebappManager.start("help");
        try {
            URL base = new URL("http://" + WebappManager.getHost() + ":" + WebappManager.getPort() + "/help/");
            assertEquals(200, ((HttpURLConnection)new URL(base, "index.jsp").openConnection()).getResponseCode());
            try (var in = new URL(base, "advanced/livehelp_js.jsp").openStream()) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("function liveActionInternal"));
            }
        }
        finally {
            WebappManager.stop("help");
        }
    }
}
