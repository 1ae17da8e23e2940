/*
 * Feeds JSON text to the shared locator service, while inactive and while active, and checks the
 * tree of key nodes it keeps: names, safe alternative names, token types, flags and character
 * positions. It also records into a standalone cache node without the service.
 */
package com.valtano.transform.rep.json;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.core.JsonToken;

/** The locations the JSON location view shows, recorded only while the service is active. */
class JsonLocationCacheTest {

    @Test
    void recordsKeyPathsWithTheirPositions() throws Exception {
        // The service is a single shared instance, so its cache is cleared first.
        JsonLocatorService s = JsonLocatorService.getInstance();
        s.clearCache();
        s.record(new StringReader("{\"a\":1}"));
        // Recording while inactive leaves the cache without children.
        assertFalse(s.getCache().hasChildren());

        s.setActive(true);
        s.record(new StringReader("{\"id\":7,\"1 line\":[{\"q\":1},{\"q\":null}]}"));
        s.setActive(false);
        JsonLocationCache.Node root = s.getCache();
        assertEquals(JsonToken.START_OBJECT, root.getType());
        JsonLocationCache.Node id = root.getChildren().iterator().next();
        assertEquals("id", id.getName());
        // In {"id":7,...} the quoted key spans offsets 1 to 5, end-exclusive, and the value spans
        // 6 to 7.
        assertEquals("key 1-5 value 6-7", id.getKeyAndValuePositionsAsString());
        assertNull(id.getAlternativeName());
        JsonLocationCache.Node line = id.getParent().getChildren().stream().skip(1).findFirst().get();
        // "1 line" is not usable as a name as is, so the cache gives "_1_line".
        assertEquals("_1_line", line.getAlternativeName());
        assertEquals("array", line.getFlagsAsString());
        // The q keys of both array entries share one node, taking the int type from the first and
        // the null flag from the second.
        JsonLocationCache.Node q = line.getChildren().iterator().next();
        assertEquals(JsonToken.VALUE_NUMBER_INT, q.getType());
        assertEquals("null", q.getFlagsAsString());
        // That node holds one key and value position entry per occurrence, separated by "; ".
        assertEquals(2, q.getKeyAndValuePositionsAsString().split("; ").length);

        JsonLocationCache.Node doc = new JsonLocationCache.Node(JsonLocationCache.ROOT, null);
        JsonLocationCache.record(doc, new StringReader("{\"n\":\"Alice C1\"}"));
        // The quoted value of ten characters spans offsets 5 to 15 after the key at 1 to 4.
        assertEquals("key 1-4 value 5-15", doc.getChildren().iterator().next().getKeyAndValuePositionsAsString());
    }
}
