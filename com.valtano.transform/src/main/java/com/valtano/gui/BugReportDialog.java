/*
 * Builds the report text on the calling thread, then opens the dialog on the display thread
 * through the editor's displayAsyncExec. The static flags are shared by all instances: _disabled
 * stops every later report, and _showing drops any report that arrives while a dialog is open, so
 * reports are not queued. The dialog puts the icon and message in one row with the read-only
 * report text below them.
 */
package com.valtano.gui;

import com.valtano.util.BugReport;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Reports an internal error that reached the log: the message and the bug report text (version,
 * message, stack trace), which the user can copy. One report shows at a time; once the program
 * has failed to start (disable) no more are shown.
 */
public class BugReportDialog extends IconAndMessageDialog
{
    /**
     * One past CLIENT_ID, so it differs from the standard button ids; buttonPressed routes it to
     * the clipboard.
     */
    protected static final int COPY_ID = IDialogConstants.CLIENT_ID + 1;

    protected static boolean   _disabled;
    protected static boolean   _showing;

    protected GuiAppEditor     _editor;
    protected String           _report;

    public static void disable()
    {
        _disabled = true;
    }

    /**
     * Clears both flags so a test can open reports again after disable() or after a dialog that
     * stayed open.
     */
    public static void resetTest()
    {
        _disabled = false;
        _showing = false;
    }

    /** Shows the report of status (from any thread). */
    public static void openBugReport(final IStatus status, final GuiAppEditor editor)
    {
        // With no editor or no GUI, the report is neither built nor shown.
        if (_disabled || editor == null || !editor.hasGui())
            return;
        // Only an AppEditorImpl builds the full report; other editors get a report made from the
        // status message alone.
        BugReport br = editor instanceof AppEditorImpl ? ((AppEditorImpl)editor).createBugReport(status)
                : new BugReport(status.getMessage());
        final String report = br.toString();
        editor.displayAsyncExec(() -> {
            // Runs on the display thread. A report that comes while another is open is dropped
            // here.
            if (_showing)
                return;
            _showing = true;
            try {
                new BugReportDialog(editor.getShell(), editor, status.getMessage(), report).open();
            }
            finally {
                // The finally block frees the flag even if open() throws, so later reports are not
                // blocked for good.
                _showing = false;
            }
        });
    }

    public BugReportDialog(Shell shell, GuiAppEditor editor, String message, String report)
    {
        super(shell);
        _editor = editor;
        // The message field is inherited and is drawn by createMessageArea.
        this.message = Messages.BugReportDialog_Message + "\n\n" + message;
        _report = report;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        shell.setText(Messages.BugReportDialog_Title);
    }

    @Override
    protected Image getImage()
    {
        return getErrorImage();
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite area = (Composite)super.createDialogArea(parent);
        createMessageArea(area);
        Text text = new Text(area, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        text.setText(_report);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 2;
        gd.widthHint = 600;
        gd.heightHint = 250;
        text.setLayoutData(gd);
        ((org.eclipse.swt.layout.GridLayout)area.getLayout()).numColumns = 2;
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        createButton(parent, COPY_ID, Messages.BugReportDialog_Copy, false);
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }

    @Override
    protected void buttonPressed(int buttonId)
    {
        // super.buttonPressed is skipped here, so Copy leaves the dialog open.
        if (buttonId == COPY_ID)
            _editor.putTextOnClipboard(_report);
        else
            super.buttonPressed(buttonId);
    }
}
