package com.valtano.transform.editor;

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
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;

import com.valtano.base.AppEditorHelper;

@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class EditorStartupDialogTest
{
    /** The first control under c that matches, or null. */
    static Control find(Control c, Predicate<Control> match)
    {
        if (match.test(c))
            return c;
        for (Control child : c instanceof Composite ? ((Composite)c).getChildren() : new Control[0]) {
            Control found = find(child, match);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    void createAStructureManuallyOpensNewStructureOnTheManualWay()
    {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        IPreferenceStore prefs = new PreferenceStore();
        Editor editor = new Editor() {
            public Shell getShell() { return shell; }
            public IPreferenceStore getPreferenceStore() { return prefs; }
        };
        try {
            EditorStartupDialog dialog = new EditorStartupDialog(editor);
            dialog.setBlockOnOpen(false);
            dialog.open();
            Control link = find(dialog.getShell(), c -> c instanceof Link
                && ((Link)c).getText().contains(GuiMessages.EditorStartupDialog_ManualCreateStruct));
            link.notifyListeners(SWT.Selection, new Event());
            while (display.readAndDispatch())
                ;
            List<Shell> wizards = Arrays.stream(shell.getShells())
                .filter(s -> GuiMessages.NewStructSelectWizard_NewStruct.equals(s.getText())).toList();
            assertEquals(1, wizards.size());
            Button manual = (Button)find(wizards.get(0), c -> c instanceof Button
                && GuiMessages.StructSelectWizardPage_CreateManual.equals(((Button)c).getText()));
            Button imp = (Button)find(wizards.get(0), c -> c instanceof Button
                && GuiMessages.StructSelectWizardPage_ImportStruct.equals(((Button)c).getText()));
            assertTrue(manual.getSelection());
            assertFalse(imp.getSelection());
        }
        finally {
            shell.dispose();
            AppEditorHelper.setEditor(null);
        }
    }
}
