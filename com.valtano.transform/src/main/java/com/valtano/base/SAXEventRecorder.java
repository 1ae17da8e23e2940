package com.valtano.base;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Records the SAX events of a document passing through a run (the input read or the output
 * written), so that what was produced can be told and looked at afterwards. Each event is kept
 * with copies of its arguments.
 */
public class SAXEventRecorder implements ContentHandler
{
    /** A recorded event, sent again to a handler by replay. */
    protected interface Event
    {
        void send(ContentHandler handler) throws SAXException;
    }

    protected final List<Event> _events = new ArrayList<>();

    /** The number of events recorded; a document with no content gives 2 (start and end). */
    public synchronized int getEventCount()
    {
        return _events.size();
    }

    /** Sends the recorded events, in order, to handler. */
    public synchronized void replay(ContentHandler handler) throws SAXException
    {
        for (Event e : _events)
            e.send(handler);
    }

    protected synchronized void record(Event event)
    {
        _events.add(event);
    }

    public void setDocumentLocator(Locator locator)
    {
        // where events came from is not recorded
    }

    public void startDocument()
    {
        record(ContentHandler::startDocument);
    }

    public void endDocument()
    {
        record(ContentHandler::endDocument);
    }

    public void startPrefixMapping(String prefix, String uri)
    {
        record(h -> h.startPrefixMapping(prefix, uri));
    }

    public void endPrefixMapping(String prefix)
    {
        record(h -> h.endPrefixMapping(prefix));
    }

    public void startElement(String uri, String localName, String qName, Attributes atts)
    {
        Attributes copy = new AttributesImpl(atts);
        record(h -> h.startElement(uri, localName, qName, copy));
    }

    public void endElement(String uri, String localName, String qName)
    {
        record(h -> h.endElement(uri, localName, qName));
    }

    public void characters(char[] ch, int start, int length)
    {
        char[] copy = java.util.Arrays.copyOfRange(ch, start, start + length);
        record(h -> h.characters(copy, 0, copy.length));
    }

    public void ignorableWhitespace(char[] ch, int start, int length)
    {
        char[] copy = java.util.Arrays.copyOfRange(ch, start, start + length);
        record(h -> h.ignorableWhitespace(copy, 0, copy.length));
    }

    public void processingInstruction(String target, String data)
    {
        record(h -> h.processingInstruction(target, data));
    }

    public void skippedEntity(String name)
    {
        record(h -> h.skippedEntity(name));
    }
}
