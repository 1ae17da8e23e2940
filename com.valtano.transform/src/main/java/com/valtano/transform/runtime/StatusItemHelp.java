package com.valtano.transform.runtime;

/**
 * Help topics for status codes.
 */
public class StatusItemHelp
{
    /** The help topic on character encodings. */
    public static final String HELP_ENCODINGS = "tdm_encodings";

    /** The help topic for a code, or null when there is none. */
    public static String lookupHelp(int code)
    {
        if (code == StatusItemImpl.CODE_BAD_ENCODING)
            return HELP_ENCODINGS;
        return null;
    }
}
