/*
 * Builds bug report text from either an exception, whose toString becomes the message, or a plain
 * message; a version set afterwards heads the text, then the message, then the stack trace.
 */
package com.valtano.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The text of a bug report: product version, message and the stack trace of the exception.
 */
public class BugReport
{
    protected Throwable _exception;
    protected String    _message;
    protected String    _version;

    public BugReport(Throwable exception)
    {
        _exception = exception;
        _message = exception.toString();
    }

    public BugReport(String message)
    {
        _message = message;
    }

    public void setVersion(String version)
    {
        _version = version;
    }

    @Override
    public String toString()
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        if (_version != null)
            pw.println("Version: " + _version);
        pw.println(_message);
        // Only the exception constructor sets this, so a message-only report ends after its
        // message line.
        if (_exception != null)
            _exception.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
