package com.valtano.transform.editor.compare;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;

import org.eclipse.core.runtime.content.IContentDescriber;
import org.junit.jupiter.api.Test;

class TransformContentDescriberTest
{
    static int describe(TransformContentDescriber d, String xml) throws Exception
    {
        return d.describe(new ByteArrayInputStream(xml.getBytes("UTF-8")), null);
    }

    @Test
    void validOnlyForItsOwnNodeType() throws Exception
    {
        String struct = "<?xml version=\"1.0\"?><node type=\"150\" name=\"s\"><node type=\"167\"/></node>";
        assertEquals(IContentDescriber.VALID, describe(new StructContentDescriber(), struct));
        assertEquals(IContentDescriber.INVALID, describe(new MapContentDescriber(), struct));
        assertEquals(IContentDescriber.INVALID, describe(new StructContentDescriber(), "<project type=\"150\"/>"));
        assertEquals(IContentDescriber.INVALID, describe(new StructContentDescriber(), "not xml"));
    }
}
