package com.valtano.base;

/**
 * Node paths: names joined by SEPARATOR_CHAR, from the top node of a main node.
 */
public class PathUtils
{
    public static final char SEPARATOR_CHAR = '/';

    public static int getPathComponentCount(String path)
    {
        if (path == null || path.isEmpty())
            return 0;
        int count = 1;
        for (int i = 0; i < path.length(); i++) {
            if (path.charAt(i) == SEPARATOR_CHAR)
                count++;
        }
        return count;
    }

    /** The first count components of path, e.g. (2, "r/x/y") gives "r/x". */
    public static String getFirstComponents(int count, String path)
    {
        int seen = 0;
        for (int i = 0; i < path.length(); i++) {
            if (path.charAt(i) == SEPARATOR_CHAR && ++seen == count)
                return path.substring(0, i);
        }
        return path;
    }
}
