package org.talend.transform.io.csv;

/**
 * When CSV output puts quotes around a field. The code is what a CSV representation stores.
 */
public enum CsvQuoteMode
{
    /** Every field. */
    ALL(0, "All"),
    /** Only fields holding the delimiter, the quote or a line break. */
    MINIMAL(1, "Minimal"),
    /** Every field that is not a number. */
    NON_NUMERIC(2, "Non numeric"),
    /** Never; special characters are escaped with the escape character. */
    NEVER(3, "Never"),
    /** Never, and nothing is escaped. */
    NONE(4, "None");

    private final int    _code;
    private final String _label;

    CsvQuoteMode(int code, String label)
    {
        _code = code;
        _label = label;
    }

    public int getCode()
    {
        return _code;
    }

    public String getLabel()
    {
        return _label;
    }

    /** The mode of a stored code; MINIMAL for an unknown code. */
    public static CsvQuoteMode fromCode(int code)
    {
        for (CsvQuoteMode m : values())
        {
            if (m._code == code)
                return m;
        }
        return MINIMAL;
    }
}
