/*
 * Command-line entry point that parses the file named by the first argument with the SAX reader
 * from XmlUtils. Every parse event goes to a Gxml100StructReader whose DataWriter wraps standard
 * output, and all the work happens in the constructor.
 */
package com.valtano.transform.editor;

import com.valtano.transform.rep.Gxml100StructReader;
import com.valtano.util.DataWriter;
import com.valtano.util.XmlUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Reads a gXML version 100 file and writes its structure to standard output
 */
public class Gxml100Crack
{
    public static void main(String[] args)
    {
        new Gxml100Crack(args);
    }

    public Gxml100Crack(String[] args)
    {
        String fileName = null;
        try {
            // With no argument, it prints a usage line and returns before any reader is built.
            if (args.length == 0) {
                System.out.println("Please specify the gXML version 100 file");
                return;
            }
            fileName = args[0];

            Gxml100StructReader gxml100Reader = new Gxml100StructReader(
                    new DataWriter(new PrintWriter(System.out)));

            File file = new File(fileName);

            XMLReader xmlReader = XmlUtils.getXmlReader();
            xmlReader.setContentHandler(gxml100Reader);

            try (BufferedInputStream in = new BufferedInputStream(
                    new FileInputStream(file))) {
                xmlReader.parse(new InputSource(in));
            }
        } catch (Exception ex) {
            // Any failure, including a missing file or malformed XML, is printed here and not
            // rethrown, so main returns normally.
            ex.printStackTrace();
        }

    }

}
