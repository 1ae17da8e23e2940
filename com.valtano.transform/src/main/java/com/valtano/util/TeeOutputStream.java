/*
 * Every write, flush and close goes to the main stream first, then the copy; tees may wrap tees,
 * and the static helper walks such a chain.
 */
package com.valtano.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes everything to a main stream and to a copy stream.
 */
public class TeeOutputStream extends OutputStream
{
    protected OutputStream _out;
    protected OutputStream _copy;

    public TeeOutputStream(OutputStream out, OutputStream copy)
    {
        _out = out;
        _copy = copy;
    }

    /** The main stream at the end of a chain of tees. */
    public static OutputStream getUltimateOutputStream(OutputStream os)
    {
        // Follows only main links, so copies held by any tee are passed over; a stream that is not
        // a tee comes back unchanged.
        while (os instanceof TeeOutputStream)
            os = ((TeeOutputStream)os)._out;
        return os;
    }

    @Override
    public void write(int b) throws IOException
    {
        _out.write(b);
        _copy.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {
        _out.write(b, off, len);
        _copy.write(b, off, len);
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
        // The finally closes the copy even when closing the main stream throws.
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
