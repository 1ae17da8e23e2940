package com.valtano.transform.editor.flattener;

import org.eclipse.jface.action.ToolBarManager;

/**
 * Content provider for a Toolbar.
 *
 */
public interface ToolbarContentProvider {
	/**
	 * Called once, after the toolbar control exists, to add items in their display order.
	 */
	public void fillToolBar(ToolBarManager manager);
}
