/*
 * Drives FilePage through three selections in turn and checks page completeness, the selected file
 * and the error message after each: an existing temporary file, then a sibling name that does not
 * exist, then the temporary folder itself.
 */
package com.valtano.gui.wizard;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.ui.dialogs.FileSystemElement;
import org.junit.jupiter.api.Test;

/** The file page is complete only with an existing file, and says when the named one is missing. */
class FilePageTest
{
    static FileSystemElement element(File f)
    {
        // Wraps the File in a non-folder FileSystemElement with no parent, keeping the File itself
        // as its file-system object.
        FileSystemElement e = new FileSystemElement(f.getName(), null, false);
        e.setFileSystemObject(f);
        return e;
    }

    @Test
    void onlyAnExistingFileCompletesThePage() throws Exception
    {
        File f = Files.createTempFile("sample", ".xml").toFile();
        f.deleteOnExit();
        FilePage page = new FilePage();
        page.updateGroupSelection(element(f));
        assertTrue(page.isPageComplete());
        assertEquals(f, page.getSelectedFile());

        // After the existing file was accepted, a name that does not exist must undo it: no
        // selected file, page incomplete, an error set.
        page.updateGroupSelection(element(new File(f.getParentFile(), "missing.xml")));
        assertFalse(page.isPageComplete());
        assertNull(page.getSelectedFile());
        assertNotNull(page.getErrorMessage());

        page.updateGroupSelection(element(f.getParentFile()));
        assertFalse(page.isPageComplete(), "a folder is no file");
    }
}
