package com.valtano.transform.doc7;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.junit.jupiter.api.Test;

/** Context help as the help system asks for it: full ids, locales without their own context.xml. */
class TransformContextProviderTest {

    @Test
    void helpSystemServesContextFromContextXml() {
        IContext context = HelpSystem.getContext("com.valtano.transform.doc7.tdm_rep_csv");
        assertNotNull(context);
        assertEquals("Properties of the CSV representation of a structure.", context.getText());
    }

    @Test
    void fullIdIsShortenedAndLocaleFallsBackToRootFile() {
        IContext context = new TransformContextProvider().getContext("com.valtano.transform.doc7.tdm_rep_csv", "de_DE");
        assertNotNull(context);
        IHelpResource topic = context.getRelatedTopics()[0];
        assertEquals("CSV representation", topic.getLabel());
        assertEquals("https://docs.example/tdm_rep_csv?env=prd&lang=de&version=10", topic.getHref());
    }

    /** The help links of the map and structure wizards, the encoding fields and a run without output. */
    @Test
    void helpLinkTopicsHaveContexts() {
        for (String id : new String[] { "tdm_map", "tdm_structure", "tdm_encodings", "tdm_map_nooutput" })
            assertNotNull(HelpSystem.getContext("com.valtano.transform.doc7." + id), id);
    }

    @Test
    void unknownIdHasNoContext() {
        assertNull(new TransformContextProvider().getContext("com.valtano.transform.doc7.no_such_topic", "en"));
    }
}
