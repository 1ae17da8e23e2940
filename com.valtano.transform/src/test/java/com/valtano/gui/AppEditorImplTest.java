/*
 * Exercises AppEditorImpl rules that need no workbench, through TestEditor, a subclass whose
 * workbench-facing methods return null or false or do nothing. Each test builds its own editor.
 * After each test, reset clears the static state the tests leave behind: batch test mode,
 * AppEditorImpl's test state and TransformCapSet's grants. The tests cover self-registration with
 * AppEditorHelper, capability checks with and without a grant, per-bit nesting of GUI-update
 * suppression, form-class lookup through superclasses, the kept execution status and batch-mode
 * error collection.
 */
package com.valtano.gui;

import static org.junit.jupiter.api.Assertions.*;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.BaseExecutionStatus;
import com.valtano.base.BaseExecutionStatusImpl;
import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseMainNodeImpl;
import com.valtano.base.BaseNode;
import com.valtano.base.Environment;
import com.valtano.transform.TransformCapSet;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The rules of the application editor that need no workbench. */
class AppEditorImplTest
{
    /**
     * Other tests in this package reuse it as a minimal editor, overriding the undo context and
     * undo/redo switch where they need a working history.
     */
    static class TestEditor extends AppEditorImpl
    {
        public IPreferenceStore getPreferenceStore() { return null; }
        public BaseMainNode getCurrentMainNode() { return null; }
        public boolean isEditorOpenedAndDirty(IFile file) { return false; }
        public void showNode(BaseNode node, int options) { }
        public void showNode(IResource resource, int options) { }
        public void setCurrentMainNode(BaseMainNode node, int showOptions) { }
        public void finishCreateNode(BaseNode node) { }
        public void setDirty(BaseNode node, boolean isDirty) { }
        public void updateCurrentEditorModificationStamp(BaseMainNode node) { }
        public IUndoContext getCurrentUndoContext() { return null; }
    }

    static class Sub extends BaseMainNodeImpl { }

    @AfterEach
    void reset()
    {
        Environment.setBatchTestMode(false);
        AppEditorImpl.resetTest();
        TransformCapSet.resetTest();
    }

    @Test
    void registersItselfAndAnswersCapabilitiesBeforeTheRuntime()
    {
        TestEditor editor = new TestEditor();
        // Constructing the editor alone registers it as the editor AppEditorHelper hands out,
        // before any runtime exists.
        assertSame(editor, AppEditorHelper.getEditor());
        assertNull(editor.getRuntime());
        // With no runtime, capability (12, 1) is answered true and (12, 2) false until
        // TransformCapSet grants it. The grant is global, which is why TransformCapSet is reset
        // after each test.
        assertTrue(editor.hasCapability(12, 1));
        assertFalse(editor.hasCapability(12, 2));
        TransformCapSet.getInstance().grant(12, 2);
        assertTrue(editor.hasCapability(12, 2));
    }

    @Test
    void suppressionNestsPerBit()
    {
        TestEditor editor = new TestEditor();
        // Two begins on bit 2 need two ends: after one end the flag is still set, and the other
        // suppression kinds stay off. A third end, with the count already back to zero, leaves
        // suppression off, and one fresh begin turns it on again.
        editor.suppressGuiUpdateBegin(2);
        editor.suppressGuiUpdateBegin(2);
        editor.suppressGuiUpdateEnd(2);
        assertTrue(editor.isSuppressGuiUpdate());
        assertFalse(editor.isSuppressMainNodeRefresh());
        assertFalse(editor.isSuppressMarkingDirty());
        editor.suppressGuiUpdateEnd(2);
        editor.suppressGuiUpdateEnd(2);
        assertFalse(editor.isSuppressGuiUpdate());
        editor.suppressGuiUpdateBegin(2);
        assertTrue(editor.isSuppressGuiUpdate());
    }

    @Test
    void formClassIsFoundThroughSuperclasses()
    {
        TestEditor editor = new TestEditor();
        // A mapping on BaseMainNodeImpl serves Sub until Sub gets a mapping of its own. Object
        // sits above every registered class, so its lookup finds nothing and returns null.
        editor.setFormClassForClass(BaseMainNodeImpl.class, String.class);
        assertEquals(String.class, editor.getFormClassForClass(Sub.class));
        editor.setFormClassForClass(Sub.class, Integer.class);
        assertEquals(Integer.class, editor.getFormClassForClass(Sub.class));
        assertNull(editor.getFormClassForClass(Object.class));
    }

    @Test
    void lastResultsOfANodeAreKeptUntilForgotten()
    {
        TestEditor editor = new TestEditor();
        Sub node = new Sub();
        BaseExecutionStatus first = new BaseExecutionStatusImpl();
        BaseExecutionStatus second = new BaseExecutionStatusImpl();
        // A later status for the same node replaces the earlier one as the answer, and forgetting
        // removes it entirely.
        editor.addExecStatus(node, first);
        editor.addExecStatus(node, second);
        assertSame(second, editor.getExecStatus(node));
        editor.forgetExecStatus(node);
        assertNull(editor.getExecStatus(node));
    }

    @Test
    void batchModeKeepsErrorsInsteadOfShowingThem()
    {
        TestEditor editor = new TestEditor();
        // In batch test mode showError goes into _testErrors instead of being shown. showInfo adds
        // nothing there, and showQuestion answers yes without asking.
        editor.setBatchTestMode(true);
        editor.showError("broken", new IllegalStateException("x"));
        editor.showInfo("title", "just info");
        assertEquals(1, AppEditorImpl._testErrors.size());
        assertTrue(editor.showQuestion("q", "continue?"));
        AppEditorImpl.resetTestErrors();
        assertTrue(AppEditorImpl._testErrors.isEmpty());
    }
}
