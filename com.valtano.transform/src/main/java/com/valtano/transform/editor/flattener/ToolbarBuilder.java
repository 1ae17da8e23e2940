/*
 * Builds a flat horizontal JFace toolbar inside a parent composite and lets a
 * ToolbarContentProvider add its items. It then refreshes the toolbar so the items appear.
 */
package com.valtano.transform.editor.flattener;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

/**
 * Facility for creating toolbars.
 * <p>
 * Invokes a ToolbarContentProvider for populating the toolbar in the preferred
 * order
 * 
 */
public class ToolbarBuilder {
	private ToolbarContentProvider contentProvider;

	public ToolbarBuilder(ToolbarContentProvider contentProvider) {
		this.contentProvider = contentProvider;
	}

	public ToolBarManager createToolBarManager(Composite parent) {
		ToolBarManager toolbarManager = createToolBar(parent, SWT.FLAT
				| SWT.HORIZONTAL | SWT.BEGINNING);
		// The control already exists at this point, and update(true) then forces the added
		// contributions to be turned into tool items.
		contentProvider.fillToolBar(toolbarManager);
		toolbarManager.update(true);
		return toolbarManager;
	}

	private boolean isBeginningStyle(int style) {
		if ((style & SWT.BEGINNING) != 0)
			return true;
		return false;
	}

	private ToolBarManager createToolBar(Composite parent, int style) {
		ToolBarManager toolbarManager = new ToolBarManager(style);
		// The BEGINNING bit decides alignment: with it the toolbar sits at the left of its grid
		// cell, and without it at the right.
		int gridDataStyle = isBeginningStyle(style) ? GridData.HORIZONTAL_ALIGN_BEGINNING
				: GridData.HORIZONTAL_ALIGN_END;
		ToolBar toolbar = toolbarManager.createControl(parent);
		// GridData only takes effect when the parent uses a GridLayout.
		GridData toolbarLayoutdata = new GridData(gridDataStyle);
		toolbarLayoutdata.heightHint = 25;
		toolbar.setLayoutData(toolbarLayoutdata);
		return toolbarManager;
	}

}
