package com.valtano.transform.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of the structures read from their files (for tests and diagnostics).
 */
public class StructReader
{
    protected static final List<String> _read = new ArrayList<>();

    public static synchronized void resetTest()
    {
        _read.clear();
    }

    static synchronized void structRead(StructNode struct)
    {
        _read.add(struct.getName());
    }

    /** The names of the structures read since the last resetTest, in order. */
    public static synchronized List<String> getStructsRead()
    {
        return new ArrayList<>(_read);
    }
}
