package com.valtano.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;

/**
 * General static helpers.
 */
public class Util
{
    /** Argument to getExceptionMessage: the message is shown to a user. */
    public static final boolean FOR_USER = true;

    /** The last ImpossibleException thrown, kept for tests and diagnosis. */
    protected static ImpossibleException _lastImpossible;

    public static void resetTest()
    {
        _lastImpossible = null;
    }

    /** Reports an internal error; never returns. */
    public static void impossible()
    {
        impossible(null, null);
    }

    public static void impossible(String message)
    {
        impossible(message, null);
    }

    public static void impossible(Throwable ex)
    {
        impossible(null, ex);
    }

    /**
     * Reports an internal error by throwing an ImpossibleException (an ImpossibleException given as
     * cause is rethrown as is); never returns.
     */
    public static void impossible(String message, Throwable ex)
    {
        ImpossibleException ie;
        if (message == null && ex instanceof ImpossibleException)
            ie = (ImpossibleException)ex;
        else
        {
            String text = "Internal error";
            if (message != null)
                text += ": " + message;
            else if (ex != null)
                text += ": " + ex;
            ie = new ImpossibleException(text, ex);
        }
        _lastImpossible = ie;
        throw ie;
    }

    /**
     * For a user: the messages of the exception and its causes (the class name when there is
     * none), one a line. Otherwise the full stack trace.
     */
    public static String getExceptionMessage(Throwable ex, boolean forUser)
    {
        if (!forUser)
        {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            return sw.toString();
        }
        StringBuilder sb = new StringBuilder();
        for (Throwable t = ex; t != null; t = t.getCause() == t ? null : t.getCause())
        {
            String msg = t.getLocalizedMessage();
            if (msg == null)
            {
                if (t != ex)
                    continue;
                msg = t.getClass().getSimpleName();
            }
            if (sb.indexOf(msg) >= 0)
                continue;
            if (sb.length() > 0)
                sb.append('\n');
            sb.append(msg);
        }
        return sb.toString();
    }

    /** Reads the whole stream as text in the given encoding (platform default when null). */
    public static String getStringFromInputStream(InputStream is, String encoding) throws IOException
    {
        Charset cs = encoding == null ? Charset.defaultCharset() : Charset.forName(encoding);
        return new String(is.readAllBytes(), cs);
    }

    /**
     * True when lines startLine..endLine touch the visible lines firstVisible..firstVisible+count
     * (the line just after the last visible one counts, being partly shown).
     */
    public static boolean inLineRange(int firstVisible, int count, int startLine, int endLine)
    {
        return endLine >= firstVisible && startLine <= firstVisible + count;
    }

    /** A range of character offsets, start inclusive, end exclusive. */
    public static class Range
    {
        public int _start;
        public int _end;

        public Range(int start, int end)
        {
            _start = start;
            _end = end;
        }
    }
}
