package com.valtano.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Shows bytes as hex text, BYTES_PER_LINE bytes a line of LINE_LENGTH characters (newline included):
 * a 5-digit hex offset and a space, "XX " per byte, then the bytes as characters ('.' when not
 * printable).
 */
public class HexFormatter
{
    public static final int BYTES_PER_LINE = 12;
    public static final int LINE_LENGTH    = 55;
    private static final int HEX_START     = 6;
    private static final int TEXT_START    = HEX_START + 3 * BYTES_PER_LINE;

    /** The formatted text. */
    public String _formattedString;

    /**
     * Formats all the bytes of the stream. The character column decodes each byte with the
     * encoding when it is a single-byte one, otherwise as ASCII.
     */
    public static HexFormatter fromInputStream(InputStream is, boolean lowerCase, String encoding)
        throws IOException
    {
        byte[] bytes = is.readAllBytes();
        Charset cs = null;
        if (encoding != null && Charset.isSupported(encoding)
            && Charset.forName(encoding).newEncoder().maxBytesPerChar() == 1)
            cs = Charset.forName(encoding);
        String hexFormat = lowerCase ? "%02x " : "%02X ";
        StringBuilder sb = new StringBuilder();
        for (int lineStart = 0; lineStart < bytes.length; lineStart += BYTES_PER_LINE)
        {
            int n = Math.min(BYTES_PER_LINE, bytes.length - lineStart);
            sb.append(String.format(lowerCase ? "%05x " : "%05X ", lineStart & 0xFFFFF));
            for (int i = 0; i < BYTES_PER_LINE; i++)
                sb.append(i < n ? String.format(hexFormat, bytes[lineStart + i] & 0xFF) : "   ");
            for (int i = 0; i < BYTES_PER_LINE; i++)
            {
                char c = ' ';
                if (i < n)
                {
                    byte b = bytes[lineStart + i];
                    c = cs != null ? new String(new byte[] { b }, cs).charAt(0) : (char)(b & 0xFF);
                    if (b < 0 && cs == null || Character.isISOControl(c) || c == '\uFFFD')
                        c = '.';
                }
                sb.append(c);
            }
            sb.append('\n');
        }
        HexFormatter hf = new HexFormatter();
        hf._formattedString = sb.toString();
        return hf;
    }

    /** The display line (0-based) of the byte at the offset. */
    public int getFirstLineNumber(int byteOffset)
    {
        return byteOffset / BYTES_PER_LINE;
    }

    /** The offset in the formatted text of the hex digits of the byte at the offset. */
    public int getHexDisplayOffset(int byteOffset)
    {
        return getFirstLineNumber(byteOffset) * LINE_LENGTH + HEX_START
            + 3 * (byteOffset % BYTES_PER_LINE);
    }

    /**
     * Adds to ranges ({@link Util.Range}) the hex digits and characters of the bytes startByte
     * (inclusive) to endByte (exclusive), one range each per display line, for the lines
     * firstLine to firstLine + lineCount - 1 only, and inside the length of docString.
     */
    public void getHighlightRanges(List ranges, String docString, int startByte, int endByte,
        int firstLine, int lineCount)
    {
        int lastLine = firstLine + lineCount - 1;
        for (int b = startByte; b < endByte; )
        {
            int line = getFirstLineNumber(b);
            int lineEnd = Math.min(endByte, (line + 1) * BYTES_PER_LINE);
            if (line > lastLine)
                break;
            if (line >= firstLine)
            {
                int lineOffset = line * LINE_LENGTH;
                int first = b % BYTES_PER_LINE;
                int last = (lineEnd - 1) % BYTES_PER_LINE;
                addRange(ranges, docString, getHexDisplayOffset(b), getHexDisplayOffset(lineEnd - 1) + 2);
                addRange(ranges, docString, lineOffset + TEXT_START + first, lineOffset + TEXT_START + last + 1);
            }
            b = lineEnd;
        }
    }

    private static void addRange(List ranges, String docString, int start, int end)
    {
        if (start < docString.length())
            ranges.add(new Util.Range(start, Math.min(end, docString.length())));
    }
}
