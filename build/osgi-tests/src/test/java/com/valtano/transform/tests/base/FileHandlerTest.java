/*
 * Checks that the file-handler extension manager calls a file external only when its whole name
 * matches the pattern this bundle contributes.
 */
package com.valtano.transform.tests.base;

import static org.junit.jupiter.api.Assertions.*;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.Test;

import com.valtano.base.file.TransformFileHandlerExtensionManager;

/** Files whose name matches a contributed fileHandler pattern are external (this bundle contributes one). */
class FileHandlerTest {

    @Test
    void contributedPatternMarksExternalFiles() {
        // The project is never created. An IFile handle needs only a path, so the check works on
        // names alone.
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("handlerTest");
        TransformFileHandlerExtensionManager handlers = TransformFileHandlerExtensionManager.getInstance();
        assertTrue(handlers.isExternal(project.getFile("Structures/a.external.xml")));
        assertFalse(handlers.isExternal(project.getFile("Structures/a.xml")));
        // A suffix after the matching name must not match, so the pattern has to cover the whole
        // name.
        assertFalse(handlers.isExternal(project.getFile("Structures/a.external.xml.bak")));
    }
}
