/*
 * Numeric codes of the structure element data types, with a label table that turns a code back
 * into its name.
 */
package com.valtano.transform;

/**
 * The data types of structure elements.
 */
public class Types
{
    public static final int NONE     = 0;
    public static final int BOOLEAN  = 1;
    public static final int STRING   = 2;
    public static final int INTEGER  = 3;
    public static final int LONG     = 4;
    public static final int DECIMAL  = 5;
    public static final int DOUBLE   = 6;
    public static final int DATE     = 7;
    public static final int TIME     = 8;
    public static final int DATETIME = 9;
    public static final int BINARY   = 10;

    /** Label and value pairs, in value order. */
    public static final Object[] TYPES_ENUM = { "None", NONE, "Boolean", BOOLEAN, "String", STRING, "Integer", INTEGER,
        "Long", LONG, "Decimal", DECIMAL, "Double", DOUBLE, "Date", DATE, "Time", TIME, "DateTime", DATETIME,
        "Binary", BINARY };

    public static String typeToString(int type)
    {
        // The label of code n sits at index 2n, so 3 gives index 6, "Integer"; 11 gives index 22,
        // which is past the 22-entry table, so it returns "Unknown (11)", as any negative code
        // does.
        return type >= 0 && type * 2 < TYPES_ENUM.length ? (String)TYPES_ENUM[type * 2] : "Unknown (" + type + ")";
    }
}
