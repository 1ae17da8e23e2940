/*
 * Runs only when a DISPLAY variable is set, since both tests create SWT widgets. newDatabase
 * builds a project and a runtime with the struct types, plus a PostgreSQL database node whose type
 * is given DatabaseNodeForm as its form class. One test opens the node's properties and fills in
 * the Schema field from a display timer. The other builds the property sheet into a bare shell.
 * Both then read the node's file and look for the schema attribute, so each depends on the save
 * triggered by OK or commit.
 */
package com.valtano.transform.tests.struct;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;

import com.valtano.base.AppRuntimeImpl;
import com.valtano.base.ResourceHelper;
import com.valtano.base.TreeAction;
import com.valtano.gui.AppEditorImpl;
import com.valtano.gui.PropertySheet;
import com.valtano.transform.db.DatabaseNodeForm;
import com.valtano.transform.db.DatabaseNodeImpl;
import com.valtano.transform.db.DatabaseTypeNode;
import com.valtano.transform.struct.StructTypes;
import com.valtano.transform.tests.gui.DependencyManagerTest;

/** A database node opens in its form: a schema typed there is saved into its file on OK. */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class DatabaseFormTest {

    /**
     * Adds to the base test editor an undo context tied to this instance, returned on every call.
     */
    static class Editor extends DependencyManagerTest.Editor {
        final IUndoContext context = new ObjectUndoContext(this);
        public IUndoContext getCurrentUndoContext() { return context; }
    }

    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("dbFormTest");

    @AfterEach
    void tearDown() throws Exception {
        AppEditorImpl.resetTest();
        project.delete(true, null);
    }

    /** The text field that follows the label starting with title in the dialog. */
    static Text fieldAfter(Composite c, String title) {
        // Depth-first walk over the widget tree. A Label whose text starts with title returns the
        // next sibling cast to Text, so such a label must not be its parent's last child. For
        // example, a label "Schema:" matches the title "Schema". A child Composite that contains a
        // match is searched a second time to return the result. The method gives null when no
        // level matches.
        Control[] children = c.getChildren();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof Label && ((Label)children[i]).getText().startsWith(title))
                return (Text)children[i + 1];
            if (children[i] instanceof Composite && fieldAfter((Composite)children[i], title) != null)
                return fieldAfter((Composite)children[i], title);
        }
        return null;
    }

    /**
     * Creates the project each time, so a test may call it only once and the project must not
     * exist yet.
     */
    DatabaseNodeImpl newDatabase() throws Exception {
        project.create(null);
        project.open(null);
        ResourceHelper.addProjectNature(project, AppRuntimeImpl.NATURE_ID);
        Editor editor = new Editor();
        AppRuntimeImpl runtime = new AppRuntimeImpl(editor, null);
        editor.setRuntime(runtime);
        StructTypes.addTypes(runtime, runtime.getNodeTypeManager());
        DatabaseTypeNode type = (DatabaseTypeNode)runtime.getType(240);
        // The form class is set on the type before the node is created from it.
        type.setFormClass(DatabaseNodeForm.class);
        TreeAction a = type.createMainNodeAction(new Path("/dbFormTest/Databases"), null, "Sales", "New");
        a.doAction();
        DatabaseNodeImpl db = (DatabaseNodeImpl)a.getNewNode();
        db.setDatabaseType("postgresql");
        // Called after setDatabaseType, so the setup sees the postgresql type.
        type.setupDatabaseNode(db);
        db.setHostPort("localhost:5432");
        db.setDatabaseName("transformtest");
        return db;
    }

    @Test
    void schemaTypedInTheFormIsSaved() throws Exception {
        DatabaseNodeImpl db = newDatabase();
        Display d = Display.getDefault();
        // Queued before uiProperties runs so that it fires while the dialog from that call is up.
        // After 500 ms every open shell is searched for a Schema field; shells without one are
        // skipped. The field is set to sales, and a Selection event on the shell's default button
        // stands in for pressing OK.
        d.timerExec(500, () -> {
            for (Shell s : d.getShells()) {
                Text schema = fieldAfter(s, "Schema");
                if (schema != null) {
                    schema.setText("sales");
                    s.getDefaultButton().notifyListeners(SWT.Selection, new Event());
                }
            }
        });
        db.uiProperties();
        // The schema is checked both on the node and in the saved file, whose bytes are decoded as
        // UTF-8.
        assertEquals("sales", db.getSchema());
        String file = new String(db.getResource().getContents().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(file.contains("schema=\"sales\""), file);
    }

    /** The read-only sheet of the node's property page: its fields take edits, OK writes the file. */
    @Test
    void readOnlySheetTakesEditsAndSavesOnCommit() throws Exception {
        DatabaseNodeImpl db = newDatabase();
        // A bare shell serves as the parent, so no dialog and no timer are involved.
        Shell shell = new Shell(Display.getDefault());
        PropertySheet sheet = PropertySheet.getPropertySheet(db, true);
        // The sheet is marked read-only, yet the assertion below needs the Schema field to be
        // enabled.
        sheet.setReadOnly(true);
        sheet.getPanel(shell, 0);
        Text schema = fieldAfter(shell, "Schema");
        assertTrue(schema.isEnabled());
        schema.setText("sales");
        // commitResult(true) must return false here and still write the schema into the file; the
        // test depends on both.
        assertFalse(sheet.commitResult(true));
        // The shell is disposed before the file is read.
        shell.dispose();
        String file = new String(db.getResource().getContents().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(file.contains("schema=\"sales\""), file);
    }
}
