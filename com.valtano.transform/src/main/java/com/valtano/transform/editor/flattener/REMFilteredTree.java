/*
 * Extends FilteredTree so a toolbar built by ToolbarBuilder sits with the filter controls above
 * the tree. Subclasses supply the actions through fillFilteredTreeToolbar. updateToolbar then
 * refreshes their enabled states.
 */
package com.valtano.transform.editor.flattener;

import com.valtano.transform.editor.flattener.actions.REMAction;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;

public abstract class REMFilteredTree extends FilteredTree {

	private ToolBarManager toolBarMgr;
	
	public REMFilteredTree(Composite parent, int treeStyle, PatternFilter filter) {
		super(parent, treeStyle, filter, true);
	}
	
	public void clearFilter() {
		clearText();
	}
	
	@Override
	protected void createControl(Composite parent, int treeStyle) {
		// The toolbar manager is created before the standard controls, so it exists when
		// super.createControl lays out the composite.
		ToolbarBuilder toolbarBuilder = new ToolbarBuilder(new ToolbarContentProvider() {
			@Override
			public void fillToolBar(ToolBarManager toolbarManager) {
				fillFilteredTreeToolbar(toolbarManager);
			}
		});
		toolBarMgr = toolbarBuilder.createToolBarManager(this);
		
		super.createControl(parent, treeStyle);
		
		// Regrids this composite into two columns with no margins, and makes the tree composite
		// span both so it fills the full width and the remaining height.
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);
		
		GridData treeCompoLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		treeCompoLayoutData.horizontalSpan = 2;
		treeComposite.setLayoutData(treeCompoLayoutData);
	}
	
	protected abstract void fillFilteredTreeToolbar(ToolBarManager toolbarManager);
	
	public void updateToolbar() {
		REMAction.updateActions(toolBarMgr);
		toolBarMgr.update(true);
	}

}
