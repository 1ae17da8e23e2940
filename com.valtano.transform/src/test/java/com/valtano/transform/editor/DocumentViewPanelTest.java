/*
 * Exercises DocumentViewPanel with output already written through a tee stream and a short
 * recorded set of SAX events. The first test reads the text the panel shows from the static
 * _testShownText field, switches to form 1 and saves form 0 to a file; resetTest in the finally
 * block clears that static state for later tests. The second test builds the panel with a proxy
 * RepRuntime whose getRepType answers an XML type node and checks the form names offered.
 */
package com.valtano.transform.editor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.xml.transform.stream.StreamResult;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;
import org.xml.sax.helpers.AttributesImpl;

import com.valtano.base.BaseTypeNode;
import com.valtano.base.SAXEventRecorder;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.util.TeeOutputStream;

@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class DocumentViewPanelTest
{
    @Test
    void showsOutputCutAtTheLimitAndTheRecordedEventsAsXml() throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Each write goes to bytes and to a second buffer; the panel is given the tee inside a
        // StreamResult, not the byte array.
        OutputStream out = new TeeOutputStream(bytes, new ByteArrayOutputStream());
        out.write("a,b\n1,2\n".getBytes("UTF-8"));
        // Records one row element with text x, inside a start and end of document, for the panel's
        // XML form.
        SAXEventRecorder rec = new SAXEventRecorder();
        rec.startDocument();
        rec.startElement("", "row", "row", new AttributesImpl());
        rec.characters("x".toCharArray(), 0, 1);
        rec.endElement("", "row", "row");
        rec.endDocument();

        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            // The last argument is the length limit: with 5, the written text a,b newline 1,2
            // newline is shown cut to its first five characters, a,b newline 1.
            DocumentViewPanel panel = new DocumentViewPanel(null, null, new StreamResult(out), rec, null, null, 5);
            panel.getControl(shell);
            assertEquals("a,b\n1", DocumentViewPanel._testShownText);

            // Form 1 shows the recorded events serialized as XML, beginning with the XML
            // declaration and holding the row element with its text.
            panel.showForm(1);
            assertTrue(DocumentViewPanel._testShownText.startsWith("<?xml"));
            assertTrue(panel.getFormText(1).contains("<row>x</row>"));

            File f = File.createTempFile("dvp", ".txt");
            // Saving form 0 writes the whole output, all eight bytes, not the five characters
            // shown.
            panel.saveToFile(f, 0);
            assertEquals("a,b\n1,2\n", new String(Files.readAllBytes(f.toPath()), "UTF-8"));
            f.delete();
        }
        finally {
            shell.dispose();
            DocumentViewPanel.resetTest();
        }
    }

    @Test
    void xmlOutputIsNotOfferedTwice()
    {
        SAXEventRecorder rec = new SAXEventRecorder();
        rec.startDocument();
        rec.startElement("", "row", "row", new AttributesImpl());
        rec.endElement("", "row", "row");
        rec.endDocument();
        BaseTypeNode xml = new BaseTypeNode(null, 172, "XML", null);
        // Every method of this proxy except getRepType returns null.
        RepRuntime rep = (RepRuntime)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { RepRuntime.class }, (p, m, a) -> m.getName().equals("getRepType") ? xml : null);
        DocumentViewPanel panel = new DocumentViewPanel(rep, null,
            new StreamResult(new ByteArrayOutputStream()), rec, null, null, 0);
        // Expects a single form name, XML, so the recorded-events form and an XML output type are
        // not listed as two forms.
        assertEquals(java.util.List.of("XML"), panel._formNames);
    }
}
