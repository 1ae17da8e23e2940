package com.valtano.transform.tests.base;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;

import com.valtano.base.editor.EditorIdProviderExtensionManager;

/**
 * A .dsqlmap file gets, from the contributed editor id providers (the runtime holds the studio's
 * stand-in), one editor that the workbench declares; a main node file gets none, so its node type's
 * editor stays.
 */
class EditorIdProviderTest {

    @Test
    void dsqlMapFilesAloneHaveAContributedEditor() {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("editorIdTest");
        List<String> ids = EditorIdProviderExtensionManager.getInstance().getEditorIdProviders().stream()
            .map(p -> p.getEditorId(project.getFile("Maps/m.dsqlmap"))).filter(Objects::nonNull).toList();
        assertEquals(1, ids.size());
        assertTrue(Arrays.stream(Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.editors"))
            .anyMatch(e -> ids.get(0).equals(e.getAttribute("id"))));
        assertTrue(EditorIdProviderExtensionManager.getInstance().getEditorIdProviders().stream()
            .allMatch(p -> p.getEditorId(project.getFile("Structures/s.xml")) == null));
    }
}
