/*
 * Toolbar spinner holding a version number that starts at 1. The version field mirrors the
 * spinner, updated on each selection, so getVersion reads the field instead of the widget; reset
 * puts both back to 1.
 */
package com.valtano.transform.editor.flattener.debug;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;

public class VersionContributionItem extends ControlContribution {

    public static final String ID = "com.valtano.transform.editor.flattener.debug.VersionContributionItem";

    /**
     * Copied into the spinner when the control is created, so the spinner starts at 1.
     */
    private int version = 1;
    private Spinner spinner;

    public VersionContributionItem() {
        super(ID);
    }

    @Override
    protected Control createControl(final Composite parent) {
        spinner = new Spinner(parent, SWT.BORDER);
        spinner.setSelection(version);
        spinner.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                version = spinner.getSelection();
            }
        });
        return spinner;
    }

    public void reset() {
        version = 1;
        // The spinner is assigned only in createControl, so reset must not be called before the
        // control exists.
        spinner.setSelection(version);
    }

    public int getVersion() {
        return version;
    }
}
