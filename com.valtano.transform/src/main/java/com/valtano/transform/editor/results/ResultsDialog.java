/*
 * Shows an execution status in a dialog built on ScrollableErrorDialog, with a ResultsPanel
 * filling the dialog area and Close and Copy buttons below it. showDialog is the entry point. It
 * requires a GUI editor and, in batch test mode, stores the status for tests instead of showing
 * anything. Otherwise it builds, height-limits and opens the dialog on the UI thread. The status
 * passed in is used both to fill the panel and to produce the clipboard text.
 */
package com.valtano.transform.editor.results;

import com.valtano.base.Environment;
import com.valtano.gui.GuiAppEditor;
import com.valtano.gui.GuiUtils;
import com.valtano.gui.ScrollableErrorDialog;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.GuiMessages;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.util.Util;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.runtime.api.ExecutionStatus;

/**
 * Dialog that displays an execution status and allows copying it to the
 * clipboard.
 */
public class ResultsDialog extends ScrollableErrorDialog
{
    private static final Logger _log = LoggerFactory
            .getLogger(ResultsDialog.class);

    // Button to copy the result string to clipboard
    protected static final int COPY_ID = 1025;

    protected ResultsPanel _resultsPanel;

    protected Composite _resultsPanelControl;

    protected ExecutionStatusInternal _results;

    protected Editor _editor;

    public ResultsDialog(Shell shell, String title,
            ExecutionStatusInternal results, Editor editor)
    {
        // Also passes the status to the superclass, then replaces the shell style with
        // GuiUtils.DIALOG_STYLE.
        super(shell, title, null, results, 71);
        setShellStyle(GuiUtils.DIALOG_STYLE);
        _results = results;
        _editor = editor;
    }

    protected void createDialogAreaSubclass(Composite parent)
    {
        // The panel reports cut-off items in a message and, since it is not in a view, omits its
        // header label. The current main object editor serves as the workbench part for element
        // links.
        _resultsPanel = new ResultsPanel(_editor, true, !ResultsPanel.SHOWN_IN_VIEW);
        _resultsPanelControl = _resultsPanel.getControl(parent);
        _resultsPanel.setExecStatus(_editor.getCurrentMainObjectEditor(),
                _results);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        createButton(parent, IDialogConstants.CLOSE_ID,
                IDialogConstants.CLOSE_LABEL, true);
        createButton(parent, COPY_ID,
                GuiMessages.ResultsDialog_CopyToClipboard, false);
    }

    @Override
    protected void buttonPressed(int buttonId)
    {
        // The superclass handles the press first. Close then finishes through okPressed, while
        // Copy puts the status's toString text on the clipboard and leaves the dialog open.
        super.buttonPressed(buttonId);

        switch (buttonId)
        {
        case IDialogConstants.CLOSE_ID:
            okPressed();
            break;

        case COPY_ID:
            _editor.putTextOnClipboard(_results.toString());
            break;

        default:
            break;
        }

        // If this is interrupted, we might want to check
        // the results panel and fill it up as necessary...
        // (remember that we have the ExecStatus)
    }

    public static final void showDialog(final String title,
            final ExecutionStatus results, final Editor editor)
    {
        // Results can only be shown through an editor that has a GUI, and this check runs before
        // the batch-test bypass.
        if (editor == null || !editor.hasGui())
        {
            Util.impossible("Attempt to display results in non-GUI environment: " + results);
        }

        if (Environment.isBatchTestMode())
        {
            // In batch test mode nothing is displayed. The status is recorded through
            // Editor.setTestResults, and the cast requires it to be an ExecutionStatusInternal.
            Editor.setTestResults((ExecutionStatusInternal)results);
            _log.debug("showDialog TESTING - bypass results display");
            return;
        }

        editor.displaySyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                // displaySyncExec ensures that this occurs in the
                // UI thread
                Shell parentShell = ((GuiAppEditor)editor).getShell();
                ResultsDialog errorDialog = new ResultsDialog(parentShell,
                        title, (ExecutionStatusInternal)results, editor);

                // create builds the shell without opening it, so its computed size can be compared
                // with the parent's first. For example, a dialog 900 pixels high over a 700-pixel
                // parent is cut to 700 while keeping its width, and the scrolled results panel
                // shows the rest.
                errorDialog.create();

                // In case of extra large result dialogs.
                if (errorDialog.getShell() != null
                        && errorDialog.getShell().getSize().y > parentShell
                        .getSize().y)
                    errorDialog.getShell().setSize(
                            errorDialog.getShell().getSize().x,
                            parentShell.getSize().y);

                errorDialog.open();
            }
        });
    }

}
