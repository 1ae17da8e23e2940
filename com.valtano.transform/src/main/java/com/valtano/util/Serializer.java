package com.valtano.util;

import org.xml.sax.ContentHandler;

/**
 * Receives a document as SAX events and writes it out in some representation.
 */
public interface Serializer extends ContentHandler
{
}
