/*
 * Unit checks for the small helpers in Util, StringUtils and HexFormatter. They cover exception
 * wrapping and messages, null and blank string handling, line-range overlap, and the hex dump
 * layout with its highlight ranges.
 */
package com.valtano.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class UtilTest
{
    @Test
    void impossibleThrowsAndKeepsCause()
    {
        IOException cause = new IOException("disk gone");
        // Util.impossible always throws. The thrown exception keeps the given cause and puts the
        // action text in its message.
        ImpossibleException ex = assertThrows(ImpossibleException.class, () -> Util.impossible("save", cause));
        assertSame(cause, ex.getCause());
        assertTrue(ex.getMessage().contains("save"));
        // an ImpossibleException passed on is rethrown as is
        assertSame(ex, assertThrows(ImpossibleException.class, () -> Util.impossible(ex)));
    }

    @Test
    void exceptionMessageForUserListsCauses()
    {
        Exception ex = new RuntimeException("outer", new IOException("inner"));
        // FOR_USER gives the messages of the whole cause chain, outermost first, one per line.
        assertEquals("outer\ninner", Util.getExceptionMessage(ex, Util.FOR_USER));
        // An exception with no message is shown by its simple class name.
        assertEquals("NullPointerException", Util.getExceptionMessage(new NullPointerException(), true));
        // Passing false instead yields a stack trace, which contains this test's own frames.
        assertTrue(Util.getExceptionMessage(ex, false).contains("at com.valtano.util.UtilTest"));
    }

    @Test
    void stringRules()
    {
        assertTrue(StringUtils.isBlank(" \t\n"));
        assertFalse(StringUtils.isBlank(" a "));
        assertTrue(StringUtils.equals(null, null));
        assertFalse(StringUtils.equals("a", null));
        // The result is at most 6 characters long: 3 kept characters plus the three dots.
        assertEquals("abc...", StringUtils.abbreviate("abcdefghij", 6));
        assertEquals("abc", StringUtils.abbreviate("abc", 6));
        // Every separator is replaced, not only the first. A null source gives null back.
        assertEquals("a; b; c", StringUtils.replace("a;b;c", ";", "; "));
        assertNull(StringUtils.replace(null, ";", "; "));
    }

    @Test
    void inLineRangeOverlap()
    {
        assertTrue(Util.inLineRange(10, 5, 12, 20));
        assertTrue(Util.inLineRange(10, 5, 2, 10));
        assertFalse(Util.inLineRange(10, 5, 2, 9));
        assertFalse(Util.inLineRange(10, 5, 16, 20));
    }

    @Test
    void hexFormatterLayoutAndHighlight() throws IOException
    {
        // The bytes are 'A' upward, but byte 1 is a newline, which the text column shows as '.'.
        byte[] bytes = new byte[30];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte)('A' + i);
        bytes[1] = 10;
        HexFormatter hf = HexFormatter.fromInputStream(new java.io.ByteArrayInputStream(bytes), false, "ISO-8859-1");
        String[] lines = hf._formattedString.split("\n", -1);
        assertEquals(4, lines.length); // three lines, then "" after the last newline
        // Each line begins with a five-digit offset, followed by the hex pairs.
        assertEquals("00000 41 0A 43 ", lines[0].substring(0, 15));
        // With 12 bytes per line, 30 bytes make lines of 12, 12 and 6. The short last line is
        // still padded to the full line width, less its newline.
        assertEquals(HexFormatter.LINE_LENGTH - 1, lines[2].length());
        assertTrue(lines[0].endsWith("A.CDEFGHIJKL"));
        // Byte 25 falls in the third line, which holds bytes 24 to 35, so the line number is 2.
        assertEquals(2, hf.getFirstLineNumber(25));
        // Byte 13 is 'A' + 13, 'N', whose hex pair 4E is found at the returned offset.
        int off = hf.getHexDisplayOffset(13);
        assertEquals("4E", hf._formattedString.substring(off, off + 2));

        // bytes 10..14 span lines 0 and 1; only line 1 is visible
        List<Util.Range> ranges = new ArrayList<>();
        hf.getHighlightRanges(ranges, hf._formattedString, 10, 15, 1, 1);
        assertEquals(2, ranges.size());
        Util.Range hex = ranges.get(0);
        assertEquals("4D 4E 4F", hf._formattedString.substring(hex._start, hex._end));
        Util.Range text = ranges.get(1);
        assertEquals("MNO", hf._formattedString.substring(text._start, text._end));
    }
}
