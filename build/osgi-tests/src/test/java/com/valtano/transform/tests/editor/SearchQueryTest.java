/*
 * Runs a transform search the way the search page would. search writes the page's settings into
 * the plugin's SearchQuery dialog section; a fresh SearchQuery reads them and runs, and its static
 * last result gives the matches. The test makes one structure in searchTest with the runtime's
 * nature, sets its description, saves it, and searches by name and by description. previous is
 * captured when the test instance is built and restored in tearDown.
 */
package com.valtano.transform.tests.editor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.valtano.base.AppEditor;
import com.valtano.base.AppEditorHelper;
import com.valtano.base.AppRuntimeImpl;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.ResourceHelper;
import com.valtano.base.TreeAction;
import com.valtano.transform.TransformPlugin;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.search.SearchQuery;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.runtime.RuntimeFactoryInternal;
import com.valtano.transform.struct.StructNode;

/** A transform search over the workspace, with the settings the search page stores. */
class SearchQueryTest {

    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("searchTest");
    AppEditor previous = AppEditorHelper.getEditor();

    @AfterEach
    void tearDown() throws Exception {
        project.delete(true, null);
        AppEditorHelper.setEditor(previous);
    }

    Object[] search(Editor editor, int propType, String value) {
        IDialogSettings s = TransformPlugin.getDefault().getDialogSettings().getSection("SearchQuery");
        // The section is created on first use. Later calls reuse it and overwrite each key.
        s = s != null ? s : TransformPlugin.getDefault().getDialogSettings().addNewSection("SearchQuery");
        s.put("searchValue", value);
        s.put("matchType", 3);
        s.put("ignoreCase", true);
        s.put("propType", propType);
        // Only type 150 is searched, with type ids stored as strings.
        s.put("types", new String[] { "150" });
        SearchQuery query = new SearchQuery(editor);
        // The settings are read here, so every put above must come first.
        query.readConfiguration();
        assertTrue(query.run(new NullProgressMonitor()).isOK());
        // The static field holds the result of the most recent run.
        return SearchQuery._testLastResult.getElements();
    }

    @Test
    void structureFoundByNameAndByDescription() throws Exception {
        project.create(null);
        project.open(null);
        ResourceHelper.addProjectNature(project, AppRuntimeImpl.NATURE_ID);
        // The helper's editor is cleared first, so getOrCreateEditor does not return the one that
        // was set before the test.
        AppEditorHelper.setEditor(null);
        Editor editor = Editor.getOrCreateEditor();
        RuntimeEngineInternal rt = RuntimeFactoryInternal.createRuntime(editor, 0);
        BaseTypeNode structType = rt.getType(150);
        // the search page offers the types whose capability category is granted
        assertTrue(editor.hasCapability(structType.getCapCategory(), 1));
        TreeAction create = structType.createMainNodeAction(new Path("/searchTest/Structures"), null, "customers", "New");
        create.doAction();
        StructNode s = (StructNode)create.getNewNode();
        s.setDescription("Client master data kept by the CRM");
        // The node is saved before searching, so the search finds it in its file.
        s.doSave(0);

        // With propType 1 and case ignored, "CUST" matches the name "customers".
        assertTrue(Arrays.asList(search(editor, 1, "CUST")).contains(rt.findMainNode(s.getResource())));
        // With propType 2, "crm" matches "CRM" in the description. The structure is the only
        // result.
        assertArrayEquals(new Object[] { rt.findMainNode(s.getResource()) }, search(editor, 2, "crm"));
        // A word found in neither the name nor the description gives no result.
        assertEquals(0, search(editor, 2, "invoice").length);
    }
}
