package com.valtano.transform.runtime;

import com.valtano.base.BaseNode;
import com.valtano.transform.runtime.func.IoWriteRuntime;
import com.valtano.transform.runtime.rep.DataNode;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.runtime.rep.RepRuntimeImpl;
import com.valtano.transform.runtime.rep.TreeSerializer;

import javax.xml.transform.Result;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;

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

    protected final RuntimeEngineInternal _runtime;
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
        _runtime.lock();
        try
        {
            _runs++;
            status.setSection(this);
            if (ec.getMapRuntime() == null)
                ec.setMapRuntime(this);
            DataNode out = produce(ec);
            if (out != null)
                write(ec, out);
        }
        catch (RuntimeException ex)
        {
            status.addItem(4, StatusItemImpl.CODE_INTERNAL, ex);
        }
        finally
        {
            _runtime.unlock();
        }
    }

    protected void write(MapExecutionContextInternal ec, DataNode out)
    {
        Result r = ec.getResult();
        ContentHandler h = null;
        if (r instanceof SAXResult)
            h = ((SAXResult)r).getHandler();
        else if (r instanceof StreamResult)
        {
            RepRuntime rep = (_overrideIoWriteRuntime != null) ? _overrideIoWriteRuntime.getRepRuntime() : getDefaultOutputRep();
            BaseNode root = (_overrideIoWriteRuntime != null && _overrideIoWriteRuntime.getRootElem() != null)
                ? _overrideIoWriteRuntime.getRootElem() : getDefaultOutputRoot();
            TreeSerializer s = ((RepRuntimeImpl)rep).newWriter(ec.getOutputProperties(), ec, root);
            RepRuntimeImpl.setupWriter(rep, s, ec, (StreamResult)r, false);
            h = s;
        }
        try
        {
            MapInputReader.send(out, h);
            MapInputReader.send(out, ec.getOutputRecorder());
            MapInputReader.send(out, ec.getTestOutputFilter());
        }
        catch (SAXException ex)
        {
            ec.getExecutionStatusInternal().addItem(4, StatusItemImpl.CODE_WRITE_FAILED, ex, 2);
        }
    }
}
