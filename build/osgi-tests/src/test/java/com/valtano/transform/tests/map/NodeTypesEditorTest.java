package com.valtano.transform.tests.map;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.valtano.transform.NodeTypesEditor;
import com.valtano.transform.editor.NewMapSelectWizard;
import com.valtano.transform.func.functions.ConstNode;
import com.valtano.transform.func.functions.ConstNodeForm;
import com.valtano.transform.func.functions.MapValuesNode;
import com.valtano.transform.func.functions.mapValues.MapValuesMapperForm;
import com.valtano.transform.func.functions.XPathLengthForm;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.runtime.RuntimeFactoryInternal;

/** NodeTypesEditor configures every node type it names on the real runtime. */
public class NodeTypesEditorTest {

    @Test
    void everyTypeIdIsConfigured() {
        com.valtano.transform.editor.Editor editor = new com.valtano.transform.editor.Editor(); // the GUI handlers need the real one
        RuntimeEngineInternal rt = RuntimeFactoryInternal.createRuntime(editor, 9);
        new NodeTypesEditor(rt);
        int[] ids = { 166, 282, 150, 171, 176, 182, 172, 177, 178, 179, 180, 181, 173, 183, 174, 175, 240, 190, 200,
            202, 220, 221, 222, 167, 230, 231, 232, 233, 234, 210, 211, 262, 266 };
        for (int id : ids)
            assertNotNull(rt.getType(id), "type " + id);
        assertEquals(NewMapSelectWizard.class, rt.getType(190).getNewWizardExecutor());
        assertTrue(rt.getType(190).isOnToolbar());
        assertEquals(ConstNodeForm.class, editor.getFormClassForClass(ConstNode.class));
        assertEquals(MapValuesMapperForm.class, editor.getFormClassForClass(MapValuesNode.class));
        assertTrue(rt.findFunc("String/Left").getForm() instanceof XPathLengthForm);
    }
}
