/*
 * Gathers the Functions view extensions from their manager's singleton, keeps those flagged as
 * default, and checks that there is exactly one and that it is a DefaultFunctionViewExtension.
 */
package com.valtano.transform.tests.func;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtano.transform.func.DefaultFunctionViewExtension;
import com.valtano.transform.func.FunctionViewExtension;
import com.valtano.transform.func.FunctionViewExtensionManager;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** The Functions view needs exactly one default pane from the extension registry (EditorFuncView.init). */
class FunctionViewExtensionTest
{
    @Test
    void exactlyOneDefaultPaneIsContributed()
    {
        // Filtering every extension, rather than taking the first default, lets a second default
        // contribution fail the size check.
        List<FunctionViewExtension> defaults = FunctionViewExtensionManager.getInstance().getExtensions().stream()
            .filter(FunctionViewExtension::isDefaultExtension).collect(Collectors.toList());
        assertEquals(1, defaults.size());
        assertTrue(defaults.get(0) instanceof DefaultFunctionViewExtension);
    }
}
