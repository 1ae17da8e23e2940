package com.valtano.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * File and stream helpers.
 */
public class FileUtils
{
    /** Writes the string to the file (replacing it) in the platform encoding. */
    public static void putStringToFilePlatformEncoding(File file, String s) throws IOException
    {
        Files.write(file.toPath(), s.getBytes(Charset.defaultCharset()));
    }

    /** The lines of the stream, read in the platform encoding; the stream is not closed. */
    public static List<String> readLines(InputStream is) throws IOException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, Charset.defaultCharset()));
        List<String> lines = new ArrayList<>();
        String line;
        while ((line = reader.readLine()) != null)
            lines.add(line);
        return lines;
    }
}
