package com.valtano.util;

import java.io.PrintWriter;

/**
 * A print writer for diagnostic dumps; each println is flushed through to the wrapped writer.
 */
public class DataWriter extends PrintWriter
{
    public DataWriter(PrintWriter out)
    {
        super(out, true);
    }
}
