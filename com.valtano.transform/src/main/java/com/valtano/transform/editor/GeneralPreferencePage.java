/*
 * Lays out one field editor for each General preference key on a grid page bound to the editor's
 * preference store; the keys are named as in EditorPrefs. FieldEditorPreferencePage loads each
 * field from that store when the page opens, writes all fields back on OK or Apply, and shows the
 * store's defaults on Restore Defaults. The radio groups store the chosen option as the string of
 * an Editor constant. The size limits are integer fields that accept only zero or more.
 */
package com.valtano.transform.editor;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The General preference page of the designer: start-up dialog, expression display, mapping
 * lines, structure editor mode, test-run output and the size limits of runs and results.
 */
public class GeneralPreferencePage extends FieldEditorPreferencePage implements
    IWorkbenchPreferencePage
{
    public GeneralPreferencePage()
    {
        // GRID lays all field editors out in one shared grid, so their labels and controls line up
        // in columns.
        super(GRID);
        // The store must be set here, before createFieldEditors runs, because each field editor
        // loads its value from the page's store.
        setPreferenceStore(Editor.getOrCreateEditor().getPreferenceStore());
    }

    /**
     * Nothing is taken from the workbench; the store is already set in the constructor.
     */
    public void init(IWorkbench workbench)
    {
    }

    @Override
    protected void createFieldEditors()
    {
        Composite p = getFieldEditorParent();

        addField(new BooleanFieldEditor("com.valtano.transform.showStartDialog",
            GuiMessages.GeneralPreferencePage_ShowStartDialog, p));
        // A radio group keeps its value as a string, so each option's value is the constant in
        // decimal text. EditorPrefs sets the default with the int, which the store holds as the
        // same decimal text, so the default option is matched. Two columns put both choices on one
        // row, and the final true draws them inside a titled group.
        addField(new RadioGroupFieldEditor("com.valtano.transform.exprDisplayMode",
            GuiMessages.GeneralPreferencePage_ExprDisplayMode, 2, new String[][] {
                { GuiMessages.GeneralPreferencePage_AmpTree, String.valueOf(Editor.EXPR_SHOW_TREE) },
                { GuiMessages.GeneralPreferencePage_AmpText, String.valueOf(Editor.EXPR_SHOW_TEXT) } },
            p, true));
        // Three columns put the three choices on one row; each value is stored as the constant's
        // decimal text, as above.
        addField(new RadioGroupFieldEditor("com.valtano.transform.mapLines",
            GuiMessages.GeneralPreferencePage_MapLines, 3, new String[][] {
                { GuiMessages.GeneralPreferencePage_NoLines, String.valueOf(Editor.MAP_LINES_NONE) },
                { GuiMessages.GeneralPreferencePage_SelectedElement,
                    String.valueOf(Editor.MAP_LINES_SELECTED) },
                { GuiMessages.GeneralPreferencePage_AllElements, String.valueOf(Editor.MAP_LINES_ALL) } },
            p, true));
        // The structure editor reads this key to choose between its edit and read-only display
        // when it opens.
        addField(new RadioGroupFieldEditor("com.valtano.transform.openStructEditorMode",
            GuiMessages.GeneralPreferencePage_OpenStructEditorMode, 2, new String[][] {
                { GuiMessages.GeneralPreferencePage_OpenEditable,
                    String.valueOf(Editor.OPEN_STRUCT_EDITABLE) },
                { GuiMessages.GeneralPreferencePage_OpenReadOnly,
                    String.valueOf(Editor.OPEN_STRUCT_READONLY) } },
            p, true));
        addField(new BooleanFieldEditor("com.valtano.transform.offerMapInheritance",
            GuiMessages.GeneralPreferencePage_OfferMapInheritance, p));
        addField(new BooleanFieldEditor("com.valtano.transform.prettyPrintTestOutput",
            GuiMessages.GeneralPreferencePage_PrettyPrintTestOutput, p));
        addField(new BooleanFieldEditor("com.valtano.transform.showResultsIfError",
            GuiMessages.GeneralPreferencePage_ShowResultsIfError, p));
        addField(new BooleanFieldEditor("com.valtano.transform.autoloadTestDoc",
            GuiMessages.GeneralPreferencePage_AutoLoadSampleDoc, p));
        // Each limit goes through addIntField, so an entry that is negative or not a number marks
        // the page invalid and disables OK until the entry is corrected.
        addIntField("com.valtano.transform.maxAutoInputSize",
            GuiMessages.GeneralPreferencePage_MaxAutoInputSize, p);
        addIntField("com.valtano.transform.maxOutputSize",
            GuiMessages.GeneralPreferencePage_MaxOutputSize, p);
        addIntField("com.valtano.transform.maxRowsToShow",
            GuiMessages.GeneralPreferencePage_MaxRowsToShow, p);
        addIntField("com.valtano.transform.maxIters", GuiMessages.GeneralPreferencePage_MaxIters, p);
        addIntField("com.valtano.transform.maxExecutionStatusSize",
            GuiMessages.GeneralPreferencePage_MaxExecutionStatusSize, p);
    }

    /** A field for a count of zero or more */
    protected void addIntField(String key, String label, Composite parent)
    {
        IntegerFieldEditor f = new IntegerFieldEditor(key, label, parent);
        // The upper bound is the largest int, so only negatives and non-numbers are refused: -1
        // fails, 0 passes, and so does 2147483647.
        f.setValidRange(0, Integer.MAX_VALUE);
        addField(f);
    }
}
