/*
 * JFace dialog that asks which AutoMapParam to use, offering NAME and DESCRIPTION as two radio
 * buttons inside a group. The choice is held in the param field. Calling setParam before the
 * dialog opens decides which button starts selected, the button listeners update the field while
 * the dialog is shown, and getParam reads it afterwards. The title passed to the constructor
 * becomes the shell text.
 */
package com.valtano.transform.func.functions.mapValues;

import com.valtano.transform.func.functions.GuiMessages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AutoMapDialog extends Dialog {

    /**
     * Defaults to NAME when setParam is never called.
     */
    private AutoMapParam param = AutoMapParam.NAME;
    private String title;

    public AutoMapDialog(Shell parentShell, String title) {
        super(parentShell);
        this.title = title;
    }

    public AutoMapParam getParam() {
        return param;
    }

    public void setParam(AutoMapParam param) {
        this.param = param;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite container = (Composite) super.createDialogArea(parent);

        final Composite compo = new Composite(container, SWT.NONE);
        compo.setLayout(new GridLayout());

        final Label label = new Label(compo, SWT.NONE);
        label.setText(GuiMessages.MapValuesMapperForm_AutoMapDialog_Msg);
        label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

        final Group group = new Group(compo, SWT.NONE);
        group.setText(GuiMessages.MapValuesMapperForm_AutoMapDialog_Option);
        group.setLayout(new GridLayout());
        group.setLayoutData(new GridData(GridData.FILL_BOTH));

        final Button nameButton = new Button(group, SWT.RADIO);
        nameButton.setText(GuiMessages.MapValuesMapperForm_AutoMapParam_Name);
        nameButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

        final Button descButton = new Button(group, SWT.RADIO);
        descButton.setText(GuiMessages.MapValuesMapperForm_AutoMapParam_Description);
        descButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

        // At most one button starts checked because param holds a single value, and a null param
        // leaves both unchecked.
        nameButton.setSelection(param == AutoMapParam.NAME);
        descButton.setSelection(param == AutoMapParam.DESCRIPTION);

        // SWT sends selection events to both the newly checked radio button and the one being
        // unchecked, so each listener derives param from its own button's state. Either event
        // gives the same answer. For example, checking the description button fires the name
        // listener with false, giving DESCRIPTION, and the description listener with true, also
        // giving DESCRIPTION.
        nameButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                param = nameButton.getSelection() ? AutoMapParam.NAME : AutoMapParam.DESCRIPTION;
            }
        });
        descButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                param = descButton.getSelection() ? AutoMapParam.DESCRIPTION : AutoMapParam.NAME;
            }
        });

        return container;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(title);
    }
}
