/*
 * Works in fixed steps: pick a byte stream, cap its length, let the representation parse it into a
 * DataNode, check the format, record locations and forward SAX events. Every failure becomes a
 * status item for the input side (1) instead of being thrown. Both read methods end in the second
 * one, which opens the stream and closes it in its finally block. MapOrStructRuntimeImpl also uses
 * send to push output documents to handlers.
 */
package com.valtano.transform.runtime;

import com.valtano.transform.DocumentLocatorReader;
import com.valtano.transform.doc.DocRefHolder;
import com.valtano.transform.doc.DocRefNode;
import com.valtano.transform.runtime.rep.DataNode;
import com.valtano.transform.runtime.rep.DocFormat;
import com.valtano.transform.runtime.rep.ElemInfo;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.runtime.rep.RepRuntimeImpl;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;
import com.valtano.transform.testsuite.TestCaseNode;
import com.valtano.transform.testsuite.TestSuiteFilter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.Charset;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Reads the input document of a run: the context's source, else the input values of the
 * context's test case, else the structure's sample document of the context's input document type; checks it against the structure, records its locations
 * and gives its events to the input recorder and filter.
 */
public class MapInputReader
{
    /** Documents read since the last resetTest. */
    protected static int _documentsRead;

    /**
     * Zeroes the static count of documents handed to a representation.
     */
    public static void resetTest()
    {
        _documentsRead = 0;
    }

    public static int getDocumentsRead()
    {
        return _documentsRead;
    }

    /** The input's root node, or null (the reason is in the context's status). */
    public static DataNode read(MapExecutionContextInternal ec, StructNode struct, RepRuntime rep, ElemInfo root)
    {
        return read(ec, struct, null, rep, root);
    }

    /** As above; a sample chosen in holder's (a map's) document references comes before the structure's. */
    public static DataNode read(MapExecutionContextInternal ec, StructNode struct, DocRefHolder holder, RepRuntime rep,
                                ElemInfo root)
    {
        ExecutionStatusInternal status = ec.getExecutionStatusInternal();
        String systemId = null;
        InputStream in = null;
        try
        {
            Source src = ec.getSource();
            TestCaseNode testCase = ec.getTestCase();
            // Test case values win only when no source is set and the list is non-empty. The
            // document built from them skips the count, length cap, format check, locator and test
            // input filter, and reaches only the input recorder.
            if (src == null && testCase != null && !testCase.getValueList(true).isEmpty())
            {
                DataNode doc = TestSuiteFilter.toDocument(testCase.getValueList(true), root);
                send(doc, ec.getInputRecorder());
                return doc;
            }
            if (src instanceof StreamSource)
            {
                StreamSource ss = (StreamSource)src;
                systemId = ss.getSystemId();
                in = ss.getInputStream();
                // A Reader is drained into a string and re-encoded in the representation's
                // encoding, so rep.read always gets bytes.
                if (in == null && ss.getReader() != null)
                    in = new ByteArrayInputStream(readAll(ss.getReader()).getBytes(Charset.forName(rep.getEncoding())));
            }
            else
            {
                // Sample choice order: first holder's references of the doc type with a full path,
                // then the structure's reference for its root element, then the structure's first
                // reference of that type.
                int docType = (ec.getTestInputDocType() > 0) ? ec.getTestInputDocType() : DocRefNode.INPUT;
                DocRefNode docRef = null;
                // The null check keeps the first match and skips later references.
                if (holder != null)
                    for (DocRefNode r : holder.getDocRefs(docType))
                        if (docRef == null && r.getDocFullPath() != null)
                            docRef = r;
                if (docRef == null)
                    docRef = struct.getDocRef(docType, struct.getRootElem());
                if (docRef == null && !struct.getDocRefs(docType).isEmpty())
                    docRef = struct.getDocRefs(docType).get(0);
                if (docRef != null)
                {
                    systemId = docRef.getDocFullPath();
                    in = docRef.getInputStream(false);
                }
            }
            RepNode rn = (rep instanceof RepRuntimeImpl) ? ((RepRuntimeImpl)rep).getRepNode() : null;
            // A representation that does not read documents gets an empty stream, so reading goes
            // ahead instead of stopping with no input.
            if (in == null && rn != null && !rn.isSupportsDocuments())
                in = InputStream.nullInputStream(); // the rep reads its own source (a table)
            if (in == null)
            {
                // An error (4) on the input side, with the structure attached.
                status.addItem(4, StatusItemImpl.CODE_NO_INPUT, null, 1).addNode(struct);
                return null;
            }
            in = limit(in, ec);
            // Counted just before parsing, so only stream-backed reads count, including ones that
            // fail.
            _documentsRead++;
            DataNode doc = rep.read(in, systemId, root, status);
            // A null from the representation means it has already reported why in status.
            if (doc == null)
                return null;
            DocFormat.check(doc, status, 1);
            DocumentLocatorReader lr = ec.getLocatorReader();
            if (lr != null)
                lr.recordLocations(doc);
            send(doc, ec.getInputRecorder());
            send(doc, ec.getTestInputFilter());
            return doc;
        }
        catch (IOException | SAXException ex)
        {
            status.addItem(4, StatusItemImpl.CODE_NOT_WELL_FORMED, ex, 1);
            return null;
        }
        finally
        {
            try
            {
                if (in != null)
                    in.close();
            }
            catch (IOException ex)
            {
                // A failed close only adds a warning (2); a document that was being returned is
                // still returned.
                status.addItem(2, StatusItemImpl.CODE_EXCEPTION, ex, 1);
            }
        }
    }

    /** Cuts the input at the test context's limit of characters (bytes, here). */
    private static InputStream limit(InputStream in, MapExecutionContextInternal ec) throws IOException
    {
        // With no test context, or a limit of zero or less, the stream is left untouched.
        RuntimeTestContext tc = ec.getTestContext();
        int max = (tc != null) ? tc.getMaxInputCharacters() : 0;
        if (max <= 0)
            return in;
        // Reads one byte past the limit to tell a longer input from one of exactly max bytes. With
        // max 100, a 150-byte input yields 101 bytes and is cut to 100 with an info item, while an
        // 80-byte input passes whole.
        byte[] b = in.readNBytes(max + 1);
        in.close();
        if (b.length > max)
        {
            ec.getExecutionStatusInternal().addItem(1, StatusItemImpl.CODE_RUN_INFO, null, 1)
                .addDescription(4, null, "Only the first " + max + " characters of the input were read");
            return new ByteArrayInputStream(b, 0, max);
        }
        return new ByteArrayInputStream(b);
    }

    private static String readAll(Reader r) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[8192];
        // Stops at end of stream, when read returns -1.
        for (int n; (n = r.read(buf)) > 0;)
            sb.append(buf, 0, n);
        return sb.toString();
    }

    /** Sends a document as SAX events to a handler, if any. */
    public static void send(DataNode doc, ContentHandler h) throws SAXException
    {
        // A null handler does nothing, so callers can pass optional recorders and filters without
        // checking them.
        if (h == null)
            return;
        h.startDocument();
        doc.toSax(h);
        h.endDocument();
    }
}
