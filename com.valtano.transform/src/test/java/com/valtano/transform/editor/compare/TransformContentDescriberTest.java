/*
 * Feeds XML strings to StructContentDescriber and MapContentDescriber and checks their VALID or
 * INVALID answer. A node root with type 150 is valid for the structure describer only. A
 * differently named root, text that is not XML, and a root whose type would come only from an
 * external DTD are all invalid.
 */
package com.valtano.transform.editor.compare;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.content.IContentDescriber;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransformContentDescriberTest
{
    static int describe(TransformContentDescriber d, String xml) throws Exception
    {
        // Passes the UTF-8 bytes of the string and no options array.
        return d.describe(new ByteArrayInputStream(xml.getBytes("UTF-8")), null);
    }

    @Test
    void validOnlyForItsOwnNodeType() throws Exception
    {
        String struct = "<?xml version=\"1.0\"?><node type=\"150\" name=\"s\"><node type=\"167\"/></node>";
        assertEquals(IContentDescriber.VALID, describe(new StructContentDescriber(), struct));
        assertEquals(IContentDescriber.INVALID, describe(new MapContentDescriber(), struct));
        // The type attribute alone does not make it valid when the root element is named project
        // rather than node.
        assertEquals(IContentDescriber.INVALID, describe(new StructContentDescriber(), "<project type=\"150\"/>"));
        assertEquals(IContentDescriber.INVALID, describe(new StructContentDescriber(), "not xml"));
    }

    @Test
    void externalDtdIsNotRead(@TempDir Path dir) throws Exception
    {
        // the DTD would give the root the structure type; the describer must not open it
        Path dtd = Files.writeString(dir.resolve("node.dtd"), "<!ATTLIST node type CDATA \"150\">");
        // The DOCTYPE names the written DTD file by its file URI, and the root element itself
        // carries no type attribute.
        String xml = "<?xml version=\"1.0\"?><!DOCTYPE node SYSTEM \"" + dtd.toUri() + "\"><node name=\"s\"/>";
        assertEquals(IContentDescriber.INVALID, describe(new StructContentDescriber(), xml));
    }
}
