/*
 * Preference page for test-run settings, stored in Editor's preference store: a boolean switch, a
 * file name and delimiter for run exec properties, and a file name and delimiter for an external
 * map. Both file-name fields use the same checks: the text must not be blank, must contain no dot,
 * and must pass ElemNode.checkNameCharsStatic, whose exception message becomes the error shown.
 * Both delimiter fields reject an empty value. Two private helpers can place a control across a
 * grid row or add a horizontal separator.
 */
package com.valtano.transform.editor.test;

import com.valtano.gui.preference.ValidatedStringFieldEditor;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.GuiMessages;
import com.valtano.transform.struct.ElemNode;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * A preference page that displays test related preferences and options.
 */
public class TestPreferencePage extends FieldEditorPreferencePage implements
    IWorkbenchPreferencePage
{

    /**
     * GRID lays the field editors out in a grid whose columns adjust to the widest editor. The
     * Editor's store is where values are loaded from and saved to.
     */
    public TestPreferencePage()
    {
        super(GRID);
        setPreferenceStore(Editor.getOrCreateEditor().getPreferenceStore());
    }

    /**
     * Nothing to set up here, because the store is already assigned in the constructor.
     */
    public void init(IWorkbench arg0)
    {
    }

    @Override
    protected void createFieldEditors()
    {
        Composite fieldEditorParent = getFieldEditorParent();

        // These key strings are the persisted preference keys. Changing one means values saved
        // under the old key are no longer read.
        addField(new BooleanFieldEditor("com.valtano.transform.useTestRunExecProps",
            GuiMessages.TestPreferencePage_UseTestRunExecProps, fieldEditorParent));

        ValidatedStringFieldEditor field = new ValidatedStringFieldEditor("com.valtano.transform.testRunExecPropsFilename",
            GuiMessages.TestPreferencePage_TestRunExecPropsFilename, fieldEditorParent);
        // Following the IInputValidator contract, null means valid and any other string is the
        // error message. The blank check runs first, so "   " reports the empty message. The dot
        // check runs before the name-character check, so "props.txt" reports the invalid-character
        // message.
        field.setValidator(new IInputValidator()
        {
            public String isValid(String newText)
            {
                if (newText.trim().isEmpty())
                {
                    return GuiMessages.TestPreferencePage_TestRunExecPropsFilenameEmpty;
                }
                if (newText.indexOf('.') >= 0)
                {
                    return GuiMessages.TestPreferencePage_TestRunExecPropsFilenameInvalidChar;
                }
                // Some limitation on the allowed characters
                try
                {
                    // Any exception is turned into the field's error text instead of escaping the
                    // validator.
                    ElemNode.checkNameCharsStatic(newText);
                }
                catch (Exception e)
                {
                    return e.getMessage();
                }
                return null;
            }

        });
        addField(field);
        
        StringFieldEditor sfield = new StringFieldEditor("com.valtano.transform.testRunExecPropsDelimiter",
                GuiMessages.TestPreferencePage_TestRunExecPropsDelim, fieldEditorParent);

        // An empty delimiter marks the field invalid, which blocks OK and Apply until it is
        // filled.
        sfield.setEmptyStringAllowed(false);

        addField(sfield);

        ValidatedStringFieldEditor externalMapFileName = new ValidatedStringFieldEditor("com.valtano.transform.testRunExecPropsExternalMapFilename",
                GuiMessages.TestPreferencePage_execprops_externalmap_file, fieldEditorParent);
        // Same rules as the first file-name field: "map" passes the blank and dot checks, while
        // "map.csv" is rejected for its dot.
        externalMapFileName.setValidator(new IInputValidator()
        {
            public String isValid(String newText)
            {
                if (newText.trim().isEmpty())
                {
                    return GuiMessages.TestPreferencePage_TestRunExecPropsFilenameEmpty;
                }
                if (newText.indexOf('.') >= 0)
                {
                    return GuiMessages.TestPreferencePage_TestRunExecPropsFilenameInvalidChar;
                }
                // Some limitation on the allowed characters
                try
                {
                    ElemNode.checkNameCharsStatic(newText);
                }
                catch (Exception e)
                {
                    return e.getMessage();
                }
                return null;
            }

        });
        addField(externalMapFileName);

        StringFieldEditor externalMapPropsDelimiter = new StringFieldEditor("com.valtano.transform.testRunExecPropsExternalMapDelimiter", GuiMessages.TestPreferencePage_execprops_externalmap_delim, fieldEditorParent);

        // As with the first delimiter, an empty value makes the page invalid.
        externalMapPropsDelimiter.setEmptyStringAllowed(false);

        addField(externalMapPropsDelimiter);
    }

    /**
     * Sets the layout data of the given control to a new <code>GridData</code>
     * that grabs horizontal space, optionally spanning all columns.
     */
    private void setGridLayoutData(Composite parent, Control control,
        boolean fillAll)
    {
        // Only parents with a GridLayout are handled; for any other layout the control keeps its
        // current layout data.
        if (parent.getLayout() instanceof GridLayout)
        {
            GridData gd = new GridData(GridData.BEGINNING,
                GridData.BEGINNING,
                true,
                false);
            if (fillAll)
            {
                GridLayout gridLayout = (GridLayout)parent.getLayout();
                // For example, with numColumns of 3 the span becomes 3, so the control takes the
                // whole row.
                gd.horizontalSpan = gridLayout.numColumns;
            }
            control.setLayoutData(gd);
        }
    }

    /**
     * Creates a horizontal separator after the last control created in the
     * given parent composite.
     * 
     * @param parent
     *            the parent Composite
     * @param horizontalSpan
     *            the horizontal span of the separator
     * @param heightHint
     *            the height hint of the separator
     */
    private void addSeparator(Composite parent, int horizontalSpan,
        int heightHint)
    {
        // The heightHint sets the separator's vertical space, and FILL_HORIZONTAL stretches it
        // across the spanned columns.
        Label label = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = horizontalSpan;
        data.heightHint = heightHint;
        label.setLayoutData(data);
    }

}
