/*
 * Checks that TeeWriter and TeeOutputStream pass each write to both of their targets, including
 * when tees are nested. It also checks that the getUltimate helpers follow the main target through
 * the tees to the innermost one.
 */
package com.valtano.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;

import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.Test;

class TeeTest
{
    @Test
    void teeWriterWritesBothAndUnwrapsToMain() throws Exception
    {
        StringWriter main = new StringWriter();
        StringWriter copy = new StringWriter();
        StringWriter copy2 = new StringWriter();
        // A tee wrapping a tee: text written once reaches all three writers.
        TeeWriter tee = new TeeWriter(new TeeWriter(main, copy), copy2);
        tee.write("<a/>");
        // The contents are checked only after the result is closed through XmlUtils.
        XmlUtils.close(new StreamResult(tee));
        assertEquals("<a/>", main.toString());
        assertEquals("<a/>", copy.toString());
        assertEquals("<a/>", copy2.toString());
        assertSame(main, TeeWriter.getUltimateWriter(tee));
        // A writer that is not a tee is returned as its own ultimate writer.
        assertSame(main, TeeWriter.getUltimateWriter(main));
    }

    @Test
    void teeOutputStreamWritesBothAndUnwrapsToMain() throws Exception
    {
        ByteArrayOutputStream main = new ByteArrayOutputStream();
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        TeeOutputStream tee = new TeeOutputStream(main, copy);
        // Offset 1 and length 2 write only the bytes 2 and 3. The single-byte write then appends 4
        // to both streams.
        tee.write(new byte[] { 1, 2, 3 }, 1, 2);
        tee.write(4);
        assertArrayEquals(new byte[] { 2, 3, 4 }, main.toByteArray());
        assertArrayEquals(new byte[] { 2, 3, 4 }, copy.toByteArray());
        assertSame(main, TeeOutputStream.getUltimateOutputStream(tee));
    }
}
