package com.valtano.base;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** Output with content records more than the two document events (what TestContext checks). */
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
        assertEquals(5, recorder.getEventCount());
    }
}
