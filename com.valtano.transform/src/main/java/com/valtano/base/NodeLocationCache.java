package com.valtano.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Locator;

/**
 * Where the nodes of a structure were met in a sample document: for each node, the start and end
 * of each of its occurrences, in document order. A DocumentLocatorReader fills it during a "show"
 * run; the document viewer reads it to scroll to and highlight the selected node.
 */
public class NodeLocationCache
{
    /** A point in the document: 1-based line and column, or, for binary data, a byte offset. */
    public static class Location implements Locator
    {
        protected final boolean _byteLocator;
        protected final int     _offset;
        protected final int     _lineNumber;
        protected final int     _columnNumber;

        protected Location(boolean byteLocator, int offset, int lineNumber, int columnNumber)
        {
            _byteLocator = byteLocator;
            _offset = offset;
            _lineNumber = lineNumber;
            _columnNumber = columnNumber;
        }

        public static Location lineLocation(int lineNumber, int columnNumber)
        {
            return new Location(false, -1, lineNumber, columnNumber);
        }

        public static Location byteLocation(int offset)
        {
            return new Location(true, offset, -1, -1);
        }

        public boolean isByteLocator()
        {
            return _byteLocator;
        }

        /** The byte offset; -1 for a line locator. */
        public int getOffset()
        {
            return _offset;
        }

        public int getLineNumber()
        {
            return _lineNumber;
        }

        public int getColumnNumber()
        {
            return _columnNumber;
        }

        public String getPublicId()
        {
            return null;
        }

        public String getSystemId()
        {
            return null;
        }

        public String toString()
        {
            return _byteLocator ? "@" + _offset : _lineNumber + ":" + _columnNumber;
        }
    }

    /** One occurrence of a node: where it starts and where it ends. */
    public static class LocatorEntry
    {
        public final Location _start;
        public final Location _end;

        public LocatorEntry(Location start, Location end)
        {
            _start = start;
            _end = end;
        }
    }

    /** The occurrences of one node. */
    public static class Entry
    {
        public final List<LocatorEntry> _locations = new ArrayList<>();
    }

    protected final Map<BaseNode, Entry> _entries = new HashMap<>();

    /** Records an occurrence of node from start to end. */
    public synchronized void addLocation(BaseNode node, Location start, Location end)
    {
        _entries.computeIfAbsent(node, n -> new Entry())._locations.add(new LocatorEntry(start, end));
    }

    /** The occurrences of node, or null when the document holds none. */
    public synchronized Entry findNode(BaseNode node)
    {
        return node == null ? null : _entries.get(node);
    }
}
