/*
 * Modal dialog that asks for a maximum-occurs value with a spinner and, optionally, a checkbox for
 * including descendants. Callers set the initial values, and whether the checkbox appears, before
 * open, because createDialogArea reads these fields when it builds the widgets. Listeners copy
 * every widget change back into the fields. This way getMaxOccurs and isDescendants still hold the
 * result after open returns and the widgets are disposed.
 */
package com.valtano.transform.editor.flattener.actions;

import com.valtano.transform.editor.flattener.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

/**
 * Sets the max occurs value for all the selected nodes and optionally their
 * descendants.
 *
 */
public class SetMaxOccursDialog extends Dialog {
	private int maxOccurs = 5; // default value
	/**
	 * When false, no descendants checkbox is built, and descendants keeps whatever value was set
	 * before open.
	 */
	private boolean showDescendants = true;

	private boolean descendants = true;

	private String title;

	public SetMaxOccursDialog(Shell parentShell, String title) {
		super(parentShell);
		this.title = title;
	}

	public void setMaxOccurs(int maxOccurs) {
		this.maxOccurs = maxOccurs;
	}

	public int getMaxOccurs() {
		return maxOccurs;
	}

	public void setShowDescendants(boolean showDescendants) {
		this.showDescendants = showDescendants;
	}

	public boolean isDescendants() {
		return descendants;
	}

	public void setDescendants(boolean descendants) {
		this.descendants = descendants;
	}

	protected Control createDialogArea(Composite parent) {
		final Composite container = (Composite) super
				.createDialogArea(parent);
		Composite compo = new Composite(container, SWT.NONE);
		// Three columns: the prompt label, the spinner and the range label share one row, and the
		// checkbox spans all three below.
		compo.setLayout(new GridLayout(3, false));

		Label label = new Label(compo, SWT.NONE);
		label.setText(Messages.getMessage("editor.rem.dialog.setLimitLabel"));
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		final Spinner spinner = new Spinner(compo, SWT.NONE);
		// Arguments are selection, minimum 0, maximum 9999, no decimal digits, step 1 and page
		// step 10.
		spinner.setValues(maxOccurs, 0, 9999, 0, 1, 10);
		spinner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		spinner.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// Updated by selection events; typed values are copied by the modify listener below.
				maxOccurs = spinner.getSelection();
			}
		});
		spinner.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				maxOccurs = spinner.getSelection();
			}
		});
		label = new Label(compo, SWT.NONE);
		// These bounds are passed separately and must be kept in step with the spinner's minimum
		// and maximum.
		label.setText(Messages.getMessage("editor.rem.dialog.setLimitRange", 0,
				9999));
		GridData layoutData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		label.setLayoutData(layoutData);

		if (showDescendants) {
			final Button button = new Button(compo, SWT.CHECK);
			button.setText(Messages.getMessage("editor.rem.dialog.descendants"));
			button.setSelection(descendants);

			button.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					descendants = button.getSelection();
				}
			});

			layoutData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
			layoutData.horizontalSpan = 3;
			button.setLayoutData(layoutData);
		}

		return container;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
	}

	protected Point getInitialSize() {
		// Fixed starting size in pixels: width 450, height 200.
		return new Point(450, 200);
	}
}
