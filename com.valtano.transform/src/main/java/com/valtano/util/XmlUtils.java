package com.valtano.util;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * XML helpers.
 */
public class XmlUtils
{
    /** A new namespace-aware SAX reader. */
    public static XMLReader getXmlReader()
    {
        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newSAXParser().getXMLReader();
        }
        catch (ParserConfigurationException | SAXException ex)
        {
            Util.impossible(ex);
            return null;
        }
    }

    /** Closes (and so flushes) the output stream and the writer of the result, if set. */
    public static void close(StreamResult sr) throws IOException
    {
        if (sr.getOutputStream() != null)
            sr.getOutputStream().close();
        if (sr.getWriter() != null)
            sr.getWriter().close();
    }
}
