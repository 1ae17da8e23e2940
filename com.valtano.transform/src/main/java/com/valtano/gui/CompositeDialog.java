/*
 * Hosts a CompositeDialogPanel in a resizable, maximisable dialog. The constructor gives the panel
 * its dialog, and createDialogArea later has the panel build its controls in the dialog area. On
 * OK the panel is saved with type 0 when it asks for it, before the dialog closes. Any close
 * disposes the panel first.
 */
package com.valtano.gui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A resizable dialog showing a {@link CompositeDialogPanel}. OK saves the panel when it needs it.
 */
public class CompositeDialog extends Dialog
{
    protected CompositeDialogPanel _panel;
    protected String               _title;
    protected String               _okLabel;
    protected String               _cancelLabel;

    /**
     * @param okLabel the OK button's text (null: the standard one)
     * @param cancelLabel the Cancel button's text; null leaves only the OK button
     */
    public CompositeDialog(Shell shell, CompositeDialogPanel panel, String title, String okLabel,
            String cancelLabel)
    {
        super(shell);
        _panel = panel;
        _title = title;
        _okLabel = okLabel != null ? okLabel : IDialogConstants.OK_LABEL;
        _cancelLabel = cancelLabel;
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
        // Set before any control exists, so the panel can reach the dialog while it builds its
        // controls.
        panel.setDialog(this);
    }

    @Override
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        if (_title != null)
            shell.setText(_title);
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite area = (Composite)super.createDialogArea(parent);
        Composite panel = _panel.getControl(area);
        // A layout data set by the panel itself is kept; otherwise the panel fills the area.
        if (panel.getLayoutData() == null)
            panel.setLayoutData(new GridData(GridData.FILL_BOTH));
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        createButton(parent, IDialogConstants.OK_ID, _okLabel, true);
        if (_cancelLabel != null)
            createButton(parent, IDialogConstants.CANCEL_ID, _cancelLabel, false);
    }

    @Override
    protected void okPressed()
    {
        // The save runs before super.okPressed sets the OK return code and closes the dialog.
        if (_panel.needsSave())
            _panel.doSave(0);
        super.okPressed();
    }

    @Override
    public boolean close()
    {
        // The panel is disposed before the shell and its controls go away.
        _panel.dispose();
        return super.close();
    }

    public CompositeDialogPanel getPanel()
    {
        return _panel;
    }
}
