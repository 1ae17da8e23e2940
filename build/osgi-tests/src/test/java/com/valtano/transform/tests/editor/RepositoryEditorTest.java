package com.valtano.transform.tests.editor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;

/** DocGuiHelper opens a test run's sample output in editor com.valtano.gui.RepositoryEditor: it must be declared. */
public class RepositoryEditorTest {

    @Test
    void sampleOutputEditorIsDeclared() {
        assertTrue(Arrays.stream(Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.editors"))
            .anyMatch(e -> "com.valtano.gui.RepositoryEditor".equals(e.getAttribute("id"))));
    }
}
