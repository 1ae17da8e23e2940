/*
 * Builds a runtime over a real editor and lets NodeTypesEditor register its types into it. It then
 * checks that each listed type id resolves, that type 190 carries a new-node wizard and a toolbar
 * flag, and that node classes and one function resolve to their forms. A second test reads the
 * Eclipse extension registry and checks that the command ids exposed by the map element and
 * expression holder GUI handlers are declared there.
 */
package com.valtano.transform.tests.map;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;

import com.valtano.transform.NodeTypesEditor;
import com.valtano.transform.editor.NewMapSelectWizard;
import com.valtano.transform.expr.ExprHolderNodeGuiHandler;
import com.valtano.transform.func.functions.ConstNode;
import com.valtano.transform.func.functions.ConstNodeForm;
import com.valtano.transform.func.functions.MapValuesNode;
import com.valtano.transform.func.functions.mapValues.MapValuesMapperForm;
import com.valtano.transform.func.functions.XPathLengthForm;
import com.valtano.transform.map.MapElemNodeGuiHandler;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.runtime.RuntimeFactoryInternal;

/** NodeTypesEditor configures every node type it names on the real runtime. */
public class NodeTypesEditorTest {

    @Test
    void everyTypeIdIsConfigured() {
        // The form lookups at the end of the test read back the registrations made on this same
        // instance, so the runtime below must be built over it.
        com.valtano.transform.editor.Editor editor = new com.valtano.transform.editor.Editor(); // the GUI handlers need the real one
        RuntimeEngineInternal rt = RuntimeFactoryInternal.createRuntime(editor, 9);
        // Only the constructor's effect on rt is tested; the instance is not kept.
        new NodeTypesEditor(rt);
        // Each id must resolve to a non-null type, and the message carries the id, so a missing
        // registration is reported by its number.
        int[] ids = { 166, 282, 150, 171, 176, 182, 172, 177, 178, 179, 180, 181, 173, 183, 174, 175, 240, 190, 200,
            202, 220, 221, 222, 167, 230, 231, 232, 233, 234, 210, 211, 262, 266 };
        for (int id : ids)
            assertNotNull(rt.getType(id), "type " + id);
        assertEquals(NewMapSelectWizard.class, rt.getType(190).getNewWizardExecutor());
        assertTrue(rt.getType(190).isOnToolbar());
        assertEquals(ConstNodeForm.class, editor.getFormClassForClass(ConstNode.class));
        assertEquals(MapValuesMapperForm.class, editor.getFormClassForClass(MapValuesNode.class));
        // The check uses instanceof, so a subclass of XPathLengthForm also passes.
        assertTrue(rt.findFunc("String/Left").getForm() instanceof XPathLengthForm);
    }

    /** The map elements' popup items are commands: an undeclared one is left out of the menu. */
    @Test
    void mapElementCommandsAreDeclared() {
        // Collects the id attribute of every element under the commands extension point, across
        // all installed bundles.
        Set<String> declared = new HashSet<>();
        for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.commands"))
            declared.add(e.getAttribute("id"));
        // Each of the four handler constants must be among the declared ids, and the failure
        // message is the id itself.
        for (String id : new String[] { MapElemNodeGuiHandler.ID_COMMAND_MOVEEXPRREFS,
                MapElemNodeGuiHandler.ID_COMMAND_DELETEINVALIDMAPELEMS, ExprHolderNodeGuiHandler.ID_COMMAND_MAPTOCONST,
                ExprHolderNodeGuiHandler.ID_COMMAND_PASTEEXPRS })
            assertTrue(declared.contains(id), id);
    }
}
