/*
 * Checks that SAXEventRecorder counts each SAX event it receives and can replay them into another
 * handler. A recorder given only startDocument and endDocument counts two. A recorder fed by a
 * parser over a small document counts more, and replaying its events into an identity
 * TransformerHandler writes the same markup back.
 */
package com.valtano.base;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** Output with content records more than the two document events (what TestContext checks); replay gives it back. */
class SAXEventRecorderTest {

    @Test
    void countsEveryEventOfADocument() throws Exception {
        SAXEventRecorder empty = new SAXEventRecorder();
        empty.startDocument();
        empty.endDocument();
        assertEquals(2, empty.getEventCount());

        SAXEventRecorder recorder = new SAXEventRecorder();
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(recorder);
        reader.parse(new InputSource(new StringReader("<r a='1'>x</r>")));
        // Five events are counted: startDocument, startElement for r (its attribute rides inside
        // that call), characters for x, endElement and endDocument.
        assertEquals(5, recorder.getEventCount());

        // replayed, the events give the document back
        TransformerHandler out = ((SAXTransformerFactory)TransformerFactory.newInstance()).newTransformerHandler();
        // The XML declaration is left out so the output compares equal to the markup alone; the
        // serializer writes the attribute with double quotes.
        out.getTransformer().setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter text = new StringWriter();
        out.setResult(new StreamResult(text));
        recorder.replay(out);
        assertEquals("<r a=\"1\">x</r>", text.toString());
    }
}
