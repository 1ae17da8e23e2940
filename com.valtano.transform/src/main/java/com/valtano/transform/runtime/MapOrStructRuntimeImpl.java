/*
 * Subclasses supply produce and the default output representation and root; run does the rest
 * under the runtime's lock. It counts the run, points the status at this section, makes this the
 * context's map runtime if none is set, produces and writes the output, and informs the test case.
 * write picks a handler from the result type, and streamWriter builds a serializer from either the
 * override write runtime or the defaults.
 */
package com.valtano.transform.runtime;

import com.valtano.base.BaseNode;
import com.valtano.transform.runtime.func.IoWriteRuntime;
import com.valtano.transform.runtime.rep.DataNode;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.runtime.rep.RepRuntimeImpl;
import com.valtano.transform.runtime.rep.TreeSerializer;

import com.valtano.transform.doc.DocRefNode;
import com.valtano.transform.map.MapNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.transform.Result;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * What map and structure runs share: a run under the runtime's lock that produces the output
 * document and writes it to the context's result, its output recorder and filter.
 */
public abstract class MapOrStructRuntimeImpl implements MapOrStructRuntimeInternal
{
    /** Runs since the last resetTest. */
    protected static int                  _runs;

    /**
     * Its lock serializes runs on this runtime.
     */
    protected final RuntimeEngineInternal _runtime;
    /**
     * When set, its representation replaces the default one, and so does its root when non-null.
     */
    protected IoWriteRuntime              _overrideIoWriteRuntime;

    protected MapOrStructRuntimeImpl(RuntimeEngineInternal runtime)
    {
        _runtime = runtime;
    }

    public static void resetTest()
    {
        _runs = 0;
    }

    public static int getRunCount()
    {
        return _runs;
    }

    public boolean isOutputToBrowser()
    {
        return false;
    }

    public void setOverrideIoWriteRuntime(IoWriteRuntime io)
    {
        _overrideIoWriteRuntime = io;
    }

    /** The output document, or null when there is none (the reason is in the status). */
    protected abstract DataNode produce(MapExecutionContextInternal ec);

    /** The output's representation and root element when no write runtime was given. */
    protected abstract RepRuntime getDefaultOutputRep();

    protected abstract BaseNode getDefaultOutputRoot();

    public void run(MapExecutionContextInternal ec)
    {
        ExecutionStatusInternal status = ec.getExecutionStatusInternal();
        // The lock is taken before the try, so the unlock in finally only runs once the lock is
        // held.
        _runtime.lock();
        try
        {
            // Counted before producing, so failed runs count too.
            _runs++;
            status.setSection(this);
            if (ec.getMapRuntime() == null)
                ec.setMapRuntime(this);
            DataNode out = produce(ec);
            if (out != null)
                write(ec, out);
            // Runs even when produce gave null, so the test case also sees runs that had no
            // output.
            if (ec.getTestCase() != null)
                ec.getTestCase().runDone(ec, out);
        }
        catch (RuntimeException ex)
        {
            // Only unchecked exceptions are caught; they become an internal error, and the lock is
            // still released.
            status.addItem(4, StatusItemImpl.CODE_INTERNAL, ex);
        }
        finally
        {
            _runtime.unlock();
        }
    }

    protected void write(MapExecutionContextInternal ec, DataNode out)
    {
        // A SAXResult's handler is used as it is, and a StreamResult gets a serializer. Any other
        // result, or none, leaves h null, so send skips it.
        Result r = ec.getResult();
        ContentHandler h = null;
        if (r instanceof SAXResult)
            h = ((SAXResult)r).getHandler();
        else if (r instanceof StreamResult)
            h = streamWriter(ec, (StreamResult)r);
        try
        {
            // Sample outputs are written only with no result, a test output map path and a map
            // runtime. The output still goes to the recorder and filter afterwards.
            if (r == null && ec.getTestDocOutputMapPath() != null && this instanceof MapRuntimeInternal)
                writeSampleOutputs(ec, out, ((MapRuntimeInternal)this).getMapNode());
            MapInputReader.send(out, h);
            MapInputReader.send(out, ec.getOutputRecorder());
            MapInputReader.send(out, ec.getTestOutputFilter());
        }
        catch (SAXException | CoreException ex)
        {
            // Marked for the output side (2).
            ec.getExecutionStatusInternal().addItem(4, StatusItemImpl.CODE_WRITE_FAILED, ex, 2);
        }
    }

    protected TreeSerializer streamWriter(MapExecutionContextInternal ec, StreamResult sr)
    {
        // The override's representation is used even when its root is null, in which case it is
        // paired with the default root.
        RepRuntime rep = (_overrideIoWriteRuntime != null) ? _overrideIoWriteRuntime.getRepRuntime() : getDefaultOutputRep();
        BaseNode root = (_overrideIoWriteRuntime != null && _overrideIoWriteRuntime.getRootElem() != null)
            ? _overrideIoWriteRuntime.getRootElem() : getDefaultOutputRoot();
        // The representation must be a RepRuntimeImpl for this cast.
        TreeSerializer s = ((RepRuntimeImpl)rep).newWriter(ec.getOutputProperties(), ec, root);
        RepRuntimeImpl.setupWriter(rep, s, ec, sr, false);
        return s;
    }

    /** A test run to the sample outputs: the output replaces each sample output document of map. */
    protected void writeSampleOutputs(MapExecutionContextInternal ec, DataNode out, MapNode map)
        throws SAXException, CoreException
    {
        for (DocRefNode ref : map.getDocRefs(DocRefNode.OUTPUT))
        {
            IFile file = ref.getDocFile();
            // References without a file are skipped.
            if (file == null)
                continue;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The output is serialized afresh into memory for each file, so every sample output
            // gets the full document.
            MapInputReader.send(out, streamWriter(ec, new StreamResult(bytes)));
            ByteArrayInputStream in = new ByteArrayInputStream(bytes.toByteArray());
            // Existing files are replaced with force and with history kept; missing ones are
            // created with force.
            if (file.exists())
                file.setContents(in, true, true, null);
            else
                file.create(in, true, null);
        }
    }
}
