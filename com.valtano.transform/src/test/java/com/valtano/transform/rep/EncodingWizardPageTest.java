/*
 * Adds the encoding combo to a shell with a stub importer and checks that the importer gets the
 * starting charset name at once and a name typed into the combo afterwards. The page subclass
 * creates no controls of its own, so the shell holds only what addCharEncodingCombo adds.
 */
package com.valtano.transform.rep;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valtano.transform.EditorApi;
import com.valtano.transform.importing.EncodingImporter;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;

/** The encoding box of the importers (COBOL's starts on IBM037) takes a typed charset name. */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class EncodingWizardPageTest
{
    @Test
    void typedEncodingReachesTheImporter()
    {
        // A one-element array lets the anonymous importer store the last name it was given.
        final String[] chosen = { null };
        EncodingImporter importer = new EncodingImporter() {
            public void setSelectedEncoding(String encoding) { chosen[0] = encoding; }
            public EditorApi getEditorApi() { return new EditorApi(null, null); }
        };
        Shell shell = new Shell(Display.getDefault());
        try {
            new EncodingWizardPage("encoding") {
                // Left empty so the page adds nothing to the shell beyond the combo call below.
                public void createControl(Composite parent) { }
            }.addCharEncodingCombo(shell, "IBM037", importer);
            assertEquals("IBM037", chosen[0]);
            // addCharEncodingCombo puts the combo second among the shell's children.
            Combo combo = (Combo)shell.getChildren()[1];
            // Setting text, as typing does, reaches the importer without any selection event.
            combo.setText("US-ASCII");
            assertEquals("US-ASCII", chosen[0]);
        }
        finally {
            shell.dispose();
        }
    }
}
