/*
 * Opens the modal properties dialog through BaseTypeNodeGuiHandler.showPropertiesDialog. A timer
 * queued beforehand by typeAndOk fills a field and presses OK from inside the dialog's event loop.
 * The change is then checked on the node and undone or redone through the editor's history under
 * the shared context. A third test points the element chooser at a structure, at its
 * representation and at its root element, and expects the same root each time. The tests run only
 * where DISPLAY is set.
 */
package com.valtano.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import com.valtano.base.AppRuntime;
import com.valtano.base.AppRuntimeImpl;
import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseNodeImpl;
import com.valtano.base.BaseTypeNode;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.NodeEditors;
import com.valtano.transform.rep.csv.CsvRepNode;
import com.valtano.transform.rep.csv.CsvRepNodeForm;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNodeImpl;
import com.valtano.transform.struct.StructTypes;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;

/**
 * A node's form in the properties dialog (a structure's representation, from the structure
 * editor's header): what the user types there goes into the node on OK, as an undoable change.
 */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class PropertiesDialogTest
{
    /**
     * Both the editor's override and the history calls use this context, so the dialog's change
     * can be undone from the test.
     */
    final IUndoContext context = new ObjectUndoContext(this);
    final AppEditorImplTest.TestEditor editor = new AppEditorImplTest.TestEditor() {
        public IUndoContext getCurrentUndoContext() { return context; }
        public boolean isIgnoreUndoRedo() { return false; }
    };
    /**
     * A proxy runtime that answers only getEditor; every other method it is asked returns null.
     */
    final AppRuntime runtime = (AppRuntime)Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] { AppRuntime.class }, (p, m, a) -> m.getName().equals("getEditor") ? editor : null);

    @AfterEach
    void reset()
    {
        // AppEditorImpl and PropertySheet both keep static test state, including the sheet that
        // typeAndOk reaches, and it is cleared after each test.
        AppEditorImpl.resetTest();
        PropertySheet.resetTest();
    }

    /** Once the dialog is open: types text into the field of property, then presses OK. */
    static void typeAndOk(String property, String text)
    {
        // showPropertiesDialog blocks in the dialog's own loop, so the typing must be queued
        // first. After 300 ms the timer finds the newest sheet's control for the property, sets
        // its text and fires Selection on the shell's default button.
        Display d = Display.getDefault();
        d.timerExec(300, () -> {
            Control field = PropertySheet._testLastSheet.getForm()._fieldControls.get(property).get(0);
            ((Text)field).setText(text);
            field.getShell().getDefaultButton().notifyListeners(SWT.Selection, new Event()); // OK
        });
    }

    @Test
    void representationFormEditIsUndoable() throws Exception
    {
        // A CSV type built by hand on the proxy runtime; its form class gives the dialog a form to
        // show.
        BaseTypeNode type = new BaseTypeNode(runtime, 183, "CSV", CsvRepNode.class);
        type.setFormClass(CsvRepNodeForm.class);
        CsvRepNode rep = (CsvRepNode)type.createNode();
        rep.setDelimiter(",");
        typeAndOk("delimiter", ";");
        // After the timer's press the dialog returns Window.OK and the node has the typed
        // delimiter; one undo restores the comma.
        assertEquals(Window.OK, BaseTypeNodeGuiHandler.showPropertiesDialog(rep));
        assertEquals(";", rep.getDelimiter());
        editor.getOperationHistory().undo(context, null, null);
        assertEquals(",", rep.getDelimiter());
    }

    /** The structure's sample document is read again once on OK, and on the undo and the redo of that change. */
    @Test
    void representationChangeUndoAndRedoReadTheDocumentAgain() throws Exception
    {
        List<BaseMainNode> read = new ArrayList<>();
        Editor ed = new Editor() {
            // Records each time the editor is asked to read a main node's document again.
            public void refreshMainNodeDoc(BaseMainNode node) { read.add(node); }
            public IUndoContext getCurrentUndoContext() { return context; }
            public boolean isIgnoreUndoRedo() { return false; }
        };
        AppRuntimeImpl rt = new AppRuntimeImpl(ed, null);
        StructTypes.addTypes(rt, rt.getNodeTypeManager());
        rt.getType(183).setFormClass(CsvRepNodeForm.class);
        StructNodeImpl struct = (StructNodeImpl)rt.getType(150).createNode();
        CsvRepNode rep = (CsvRepNode)rt.getType(183).createNode();
        ((BaseNodeImpl)struct.getHeader(StructNodeImpl.REPS_HEADER)).addChild(-1, rep);
        rep.setDelimiter(",");
        typeAndOk("delimiter", ";");
        BaseTypeNodeGuiHandler.showPropertiesDialog(rep);
        // One read on OK; the undo and the redo each add one, giving three entries for the same
        // structure.
        assertEquals(List.of(struct), read);
        ed.getOperationHistory().undo(context, null, null);
        ed.getOperationHistory().redo(context, null, null);
        assertEquals(List.of(struct, struct, struct), read);
    }

    /** The Row element "..." of a structure's and of a representation's form chooses among the structure's elements. */
    @Test
    void rowElementChooserShowsTheStructuresElements() throws Exception
    {
        AppRuntimeImpl rt = new AppRuntimeImpl(null, null);
        StructTypes.addTypes(rt, rt.getNodeTypeManager());
        StructNodeImpl struct = (StructNodeImpl)rt.getType(150).createNode();
        ElemNode people = (ElemNode)rt.getType(167).createNode();
        struct.setRootElem(people);
        BaseNodeImpl rep = (BaseNodeImpl)rt.getType(173).createNode(); // Flat
        ((BaseNodeImpl)struct.getHeader(StructNodeImpl.REPS_HEADER)).addChild(-1, rep);
        Shell shell = new Shell(Display.getDefault());
        BaseNodeEditor chooser = NodeEditors.getElemNodeEditor(null, null, shell, false, null);
        // The chooser's root comes out the same whichever of the three nodes it targets: the
        // structure itself, a representation under its header or the root element.
        for (BaseNode node : new BaseNode[] { struct, rep, people }) {
            chooser.setTargetObject(node);
            assertSame(people, chooser.selectRootNode());
        }
        shell.dispose();
    }
}
