package com.valtano.util;

/**
 * Null-safe string helpers (the commons-lang meanings).
 */
public class StringUtils
{
    public static boolean equals(String s1, String s2)
    {
        return s1 == null ? s2 == null : s1.equals(s2);
    }

    /** True for null or "". */
    public static boolean isEmpty(String s)
    {
        return s == null || s.isEmpty();
    }

    /** True for null, "" or whitespace only. */
    public static boolean isBlank(String s)
    {
        return s == null || s.chars().allMatch(Character::isWhitespace);
    }

    public static boolean isNotBlank(String s)
    {
        return !isBlank(s);
    }

    /** Cuts s to maxWidth characters, the last three being "..." when cut; maxWidth must be 4 or more. */
    public static String abbreviate(String s, int maxWidth)
    {
        if (maxWidth < 4)
            throw new IllegalArgumentException("Minimum abbreviation width is 4");
        if (s == null || s.length() <= maxWidth)
            return s;
        return s.substring(0, maxWidth - 3) + "...";
    }

    /** Replaces every occurrence of search in text; null text gives null. */
    public static String replace(String text, String search, String replacement)
    {
        if (isEmpty(text) || isEmpty(search) || replacement == null)
            return text;
        return text.replace(search, replacement);
    }
}
