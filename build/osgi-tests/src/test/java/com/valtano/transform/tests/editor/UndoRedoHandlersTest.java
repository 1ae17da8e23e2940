/*
 * Starts a real workbench with the application's editor. Once startup has finished, it queues a
 * scenario on the display thread: open two saved structures, close the first, reopen it, edit its
 * description, then run the active editor's global Undo and Redo handlers. The scenario runs
 * inside the workbench's event loop, so any throwable is kept in a one-slot array and rethrown
 * only after createAndRunWorkbench returns. The global editor and batch test mode are swapped in
 * for the run and restored in finally.
 */
package com.valtano.transform.tests.editor;

import static org.junit.jupiter.api.Assertions.*;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.junit.jupiter.api.Test;

import com.valtano.base.AppEditor;
import com.valtano.base.AppEditorHelper;
import com.valtano.base.BaseMainNode;
import com.valtano.base.Environment;
import com.valtano.base.TreeAction;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.EditorWorkbenchAdvisor;

/** Editors of a kind share their action bars; Undo and Redo follow the active one of them. */
class UndoRedoHandlersTest {

    /** A new structure in the Default Project, saved. */
    static BaseMainNode structure(Editor editor, String name) {
        TreeAction create = editor.getRuntime().getType(150)
                .createMainNodeAction(new Path("/" + Editor.DEFAULT_PROJECT + "/Structures"), null, name, "New");
        create.doAction();
        BaseMainNode node = (BaseMainNode)create.getNewNode();
        // Saved so the scenario can find the node again by its resource after its editor has been
        // closed.
        node.doSave(0);
        return node;
    }

    /** The action bars' Undo or Redo of the active editor. */
    static IAction handler(Editor editor, ActionFactory factory) {
        // Read from whichever editor is active at the moment of the call, so the result depends on
        // which main node was made current last.
        return editor.getWorkbenchPage().getActiveEditor().getEditorSite().getActionBars()
                .getGlobalActionHandler(factory.getId());
    }

    /**
     * Runs on the display thread from postStartup; its assertions throw into the caller's catch
     * rather than to JUnit.
     */
    void closeTheFirstReopenItAndUndoAndRedoAnEdit(Editor editor) {
        BaseMainNode first = structure(editor, "first");
        editor.setCurrentMainNode(first);
        editor.setCurrentMainNode(structure(editor, "second"));
        // The second structure's editor stays open, so the reopened editor is not the first of its
        // kind.
        editor.closeMainNode(first, false);
        editor.setCurrentMainNode(editor.getRuntime().findMainNode(first.getResource()));
        BaseMainNode reopened = editor.getCurrentMainObjectEditor().getMainNode();
        // The description goes from null to "changed", so Undo must bring back null and Redo the
        // new text.
        TreeAction.propertyAction("Description", reopened, "description", null, "changed").doAction();
        // The handler is looked up only now, after the reopened editor became active.
        handler(editor, ActionFactory.UNDO).run();
        assertNull(reopened.getDescription());
        handler(editor, ActionFactory.REDO).run();
        assertEquals("changed", reopened.getDescription());
    }

    @Test
    void undoAndRedoActInAnEditorReopenedAfterTheFirstOfItsKindClosed() throws Throwable {
        AppEditor previous = AppEditorHelper.getEditor();
        AppEditorHelper.setEditor(null);
        Environment.setBatchTestMode(true);
        Throwable[] failure = new Throwable[1];
        try {
            Editor editor = Editor.getOrCreateEditor();
            // Reuses a display already bound to this thread, otherwise creates one for the
            // workbench.
            Display display = Display.getCurrent() != null ? Display.getCurrent() : PlatformUI.createDisplay();
            PlatformUI.createAndRunWorkbench(display, new EditorWorkbenchAdvisor(editor) {
                @Override
                public void postStartup() {
                    super.postStartup();
                    // asyncExec defers the scenario until the event loop runs, after postStartup
                    // has returned.
                    display.asyncExec(() -> {
                        try {
                            closeTheFirstReopenItAndUndoAndRedoAnEdit(editor);
                        } catch (Throwable t) {
                            failure[0] = t;
                        }
                        // Cleanup runs whether the scenario passed or failed; closing the
                        // workbench makes createAndRunWorkbench return to the test thread.
                        editor.getWorkbenchPage().closeAllEditors(false);
                        PlatformUI.getWorkbench().close();
                    });
                }
            });
        } finally {
            Environment.setBatchTestMode(false);
            AppEditorHelper.setEditor(previous);
        }
        if (failure[0] != null)
            throw failure[0];
    }
}
