/*
 * Tells whether a stream is a main-node file of the type in _typeNumber, SAX-parsing it only as
 * far as the first element. The handler throws RootSeen there to carry the verdict out of parse,
 * and describe catches it and returns the result. _typeNumber is not assigned here and is left to
 * subclasses.
 */
package com.valtano.transform.editor.compare;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.content.IContentDescriber;
import org.eclipse.core.runtime.content.IContentDescription;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.valtano.base.NodeXml;

/**
 * Content describer of the main-node files: a file is VALID when its root element is a node
 * element ({@link NodeXml}) whose type is _typeNumber. Only the root element is read.
 */
public abstract class TransformContentDescriber implements IContentDescriber
{
    /**
     * Compared as decimal text with the root element's type attribute.
     */
    protected int _typeNumber;

    /** Thrown to stop parsing once the root element is seen */
    private static class RootSeen extends SAXException
    {
        int _result;

        RootSeen(int result)
        {
            super("root");
            _result = result;
        }
    }

    public int describe(InputStream contents, IContentDescription description) throws IOException
    {
        try {
            SAXParserFactory f = SAXParserFactory.newInstance();
            f.setNamespaceAware(false);
            f.newSAXParser().parse(contents, new DefaultHandler() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId)
                {
                    // Every external entity resolves to empty text, so the parse never reads a DTD
                    // or any other outside file.
                    return new InputSource(new StringReader(""));
                }

                @Override
                public void startElement(String uri, String localName, String qName, Attributes atts)
                    throws SAXException
                {
                    boolean ours = NodeXml.NODE.equals(qName)
                        && Integer.toString(_typeNumber).equals(atts.getValue(NodeXml.TYPE));
                    // Parsing stops at the first element whatever it is. For example, a node root
                    // whose type attribute reads "12" is VALID only when _typeNumber is 12.
                    throw new RootSeen(ours ? VALID : INVALID);
                }
            });
        }
        catch (RootSeen seen) {
            return seen._result;
        }
        catch (SAXException | javax.xml.parsers.ParserConfigurationException e) {
            // Malformed content, or a parser that cannot be configured, is reported as not this
            // type.
            return INVALID;
        }
        // Reached only if parse returns without reporting any element.
        return INVALID;
    }

    public QualifiedName[] getSupportedOptions()
    {
        return new QualifiedName[0];
    }
}
