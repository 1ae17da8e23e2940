package com.valtano.util;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes everything to a main writer and to a copy writer.
 */
public class TeeWriter extends Writer
{
    protected Writer _out;
    protected Writer _copy;

    public TeeWriter(Writer out, Writer copy)
    {
        _out = out;
        _copy = copy;
    }

    /** The main writer at the end of a chain of tees. */
    public static Writer getUltimateWriter(Writer w)
    {
        while (w instanceof TeeWriter)
            w = ((TeeWriter)w)._out;
        return w;
    }

    @Override
    public void write(char[] cbuf, int off, int len) throws IOException
    {
        _out.write(cbuf, off, len);
        _copy.write(cbuf, off, len);
    }

    @Override
    public void flush() throws IOException
    {
        _out.flush();
        _copy.flush();
    }

    @Override
    public void close() throws IOException
    {
        try
        {
            _out.close();
        }
        finally
        {
            _copy.close();
        }
    }
}
