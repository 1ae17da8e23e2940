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

    @Test
    void unknownIdHasNoContext() {
        assertNull(new TransformContextProvider().getContext("com.valtano.transform.doc7.no_such_topic", "en"));
    }
}
