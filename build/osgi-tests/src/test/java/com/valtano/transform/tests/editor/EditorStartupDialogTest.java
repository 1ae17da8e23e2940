/*
 * Opens the start-up dialog without blocking, over a throwaway shell, and clicks its
 * manual-creation link by sending a selection event. It then lets the display run all pending work
 * and checks the wizard shell that opened. The application Editor is built with its shell and
 * preference store overridden, and the previous helper editor is restored in finally.
 */
package com.valtano.transform.tests.editor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.valtano.base.AppEditor;
import com.valtano.base.AppEditorHelper;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.EditorStartupDialog;
import com.valtano.transform.editor.GuiMessages;

/** The start-up dialog's link "Create a structure manually" opens New Structure on that way. */
class EditorStartupDialogTest {

    /** The first control under c that matches, or null. */
    static Control find(Control c, Predicate<Control> match) {
        // The control is tested before its children, so the walk is pre-order and the first match
        // in child order wins.
        if (match.test(c))
            return c;
        // Controls that are not composites contribute an empty array, which ends the recursion.
        for (Control child : c instanceof Composite ? ((Composite)c).getChildren() : new Control[0]) {
            Control found = find(child, match);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The button labelled text in shell. */
    static Button button(Shell shell, String text) {
        return (Button)find(shell, c -> c instanceof Button && text.equals(((Button)c).getText()));
    }

    @Test
    void createAStructureManuallyOpensNewStructureOnTheManualWay() {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        // An empty in-memory store, so the dialog reads and writes no real preferences.
        IPreferenceStore prefs = new PreferenceStore();
        AppEditor previous = AppEditorHelper.getEditor();
        Editor editor = new Editor() {
            public Shell getShell() { return shell; }
            public IPreferenceStore getPreferenceStore() { return prefs; }
        };
        try {
            EditorStartupDialog dialog = new EditorStartupDialog(editor);
            // Without blocking, open returns at once instead of running the dialog's own event
            // loop, so the test can go on to click the link.
            dialog.setBlockOnOpen(false);
            dialog.open();
            // The link is matched by containing the message text, because a Link's text can carry
            // markup around the label.
            find(dialog.getShell(), c -> c instanceof Link
                && ((Link)c).getText().contains(GuiMessages.EditorStartupDialog_ManualCreateStruct))
                .notifyListeners(SWT.Selection, new Event());
            // readAndDispatch returns false once the queue is empty. This drains every pending
            // event, including any that the link's handler posted, before the shells are checked.
            while (display.readAndDispatch())
                ;
            // The wizard opens as a child shell of the test shell and is found by its title.
            List<Shell> wizards = Arrays.stream(shell.getShells())
                .filter(s -> GuiMessages.NewStructSelectWizard_NewStruct.equals(s.getText())).toList();
            assertEquals(1, wizards.size());
            assertTrue(button(wizards.get(0), GuiMessages.StructSelectWizardPage_CreateManual).getSelection());
            assertFalse(button(wizards.get(0), GuiMessages.StructSelectWizardPage_ImportStruct).getSelection());
        }
        finally {
            // Disposing the parent shell also disposes the dialog and wizard shells opened under
            // it.
            shell.dispose();
            AppEditorHelper.setEditor(previous);
        }
    }
}
