/*
 * Builds a filtered, multi-column tree view of a repeatable element model, with a toolbar and
 * context menu whose actions all act through a REMController. The editor creates that controller
 * itself and passes itself in, so the controller can read the selection and ask for refreshes.
 * Call setColumns and setDisplayTypes before createControl; setModel, refresh, reveal and the
 * selection methods need createControl to have run first, because they use the viewer and tree it
 * creates. As an ISelectionProvider, the editor only forwards to the viewer.
 */
package com.valtano.transform.editor.flattener;

import com.valtano.transform.editor.flattener.actions.ClearAllAction;
import com.valtano.transform.editor.flattener.actions.ExpandAllAction;
import com.valtano.transform.editor.flattener.actions.REMAction;
import com.valtano.transform.editor.flattener.actions.RedoAction;
import com.valtano.transform.editor.flattener.actions.RemoveFromPivotAction;
import com.valtano.transform.editor.flattener.actions.SelectPivotAction;
import com.valtano.transform.editor.flattener.actions.SetMaxOccursAction;
import com.valtano.transform.editor.flattener.actions.SetMaxOccursForAllAction;
import com.valtano.transform.editor.flattener.actions.SetPivotAction;
import com.valtano.transform.editor.flattener.actions.UndoAction;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.dialogs.PatternFilter;
import org.talend.transform.avro.flattener.model.REMNode;
import org.talend.transform.avro.flattener.model.RepeatableElementModel;

public class REMEditor implements ISelectionProvider {

	private RepeatableElementModel model;
	
	private Composite composite;
	private REMFilteredTree tree;
	private TreeViewer viewer;
	
	private REMController controller;
	
	public enum Column { NODES, NBR_OF_PRIM, MAX_OCCURS, AVRO_LOC }
	public static final Column[] DEFAULT_COLUMNS = new Column[] { Column.NODES, Column.MAX_OCCURS };
	/**
	 * Read only inside createControl, so changing the columns afterwards has no effect on an
	 * existing tree. The array is stored as passed, not copied.
	 */
	private Column[] columns = DEFAULT_COLUMNS;
	
	private REMNodeLabelProvider nodesLabelProvider;
	private boolean displayTypes = false;
	
	public REMEditor() {
		this.controller = new REMController(this);
	}
	
	public REMController getController() {
		return controller;
	}
	
	public void setColumns(Column... columns) {
		this.columns = columns;
	}
	
	public boolean isDisplayTypes() {
		return displayTypes;
	}

	/**
	 * Before createControl, the flag is only stored and later given to the nodes label provider.
	 * After it, the flag is pushed to that provider and the viewer is refreshed. With no NODES
	 * column the provider stays null and only the flag changes.
	 */
	public void setDisplayTypes(boolean displayTypes) {
		this.displayTypes = displayTypes;
		if (this.nodesLabelProvider != null) {
			this.nodesLabelProvider.setDisplayTypes(displayTypes);
			this.viewer.refresh();
		}	
	}

	public Control createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		
		// MULTI lets several rows be selected, which getSelectedNodes and the pivot and limit
		// actions depend on. Overriding fillFilteredTreeToolbar is how this editor's actions reach
		// the toolbar the filtered tree builds.
		tree = new REMFilteredTree(composite, SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL, new PatternFilter()) {
			@Override
			protected void fillFilteredTreeToolbar(ToolBarManager toolbarManager) {
				fillEditorToolBar(toolbarManager);
			}
		};
		
		viewer = tree.getViewer();
		viewer.getTree().setLinesVisible(true);
		viewer.getTree().setHeaderVisible(true);
		viewer.setContentProvider(new REMContentProvider());
		viewer.setLabelProvider(new REMLabelProvider());
		
		// Columns are created in array order, so this order is also the display order. A NODES
		// entry listed twice would leave nodesLabelProvider pointing only at the last such column.
		for (Column column : columns) {
			switch (column) {
				case NODES: {
					addNodesColumn();
					break;
				}
				case NBR_OF_PRIM: {
					addNbrOfPrimColumn();
					break;
				}
				case MAX_OCCURS: {
					addMaxOccursColumn();
					break;
				}
				case AVRO_LOC: {
					addAvroLocColumn();
					break;
				}
			}
		}
		
		// The popup menu is attached after the columns exist; it is rebuilt each time it is shown.
		configureEditorPopupMenu(this.viewer);
		
		// Turns on cell tooltips supplied by the column label providers.
		ColumnViewerToolTipSupport.enableFor(viewer, ToolTip.NO_RECREATE);
		
		return composite;
	}
	
	private void addNodesColumn() {
		TreeViewerColumn viewerColumn = createTreeViewerColumn(viewer, Messages.getMessage("editor.rem.column.label.nodes"), 400, true, SWT.LEFT);
		nodesLabelProvider = new REMNodeLabelProvider(this.displayTypes);
		viewerColumn.setLabelProvider(nodesLabelProvider);
		viewerColumn.getColumn().setToolTipText(Messages.getMessage("editor.rem.column.tooltip.nodes"));
	}
	
	private void addNbrOfPrimColumn() {
		TreeViewerColumn viewerColumn = createTreeViewerColumn(viewer, Messages.getMessage("editor.rem.column.label.primitives"), 100, true, SWT.CENTER);
		viewerColumn.setLabelProvider(new NbrOfPrimLabelProvider());
		viewerColumn.getColumn().setToolTipText(Messages.getMessage("editor.rem.column.tooltip.primitives"));
	}
	
	private void addMaxOccursColumn() {
		TreeViewerColumn viewerColumn = createTreeViewerColumn(viewer, Messages.getMessage("editor.rem.column.label.limit"), 100, true, SWT.CENTER);
		viewerColumn.getColumn().setToolTipText(Messages.getMessage("editor.rem.column.tooltip.limit"));
		viewerColumn.setLabelProvider(new MaxOccursLabelProvider());
		// This is the only editable column. Its editing support gets the controller, so limit
		// edits can go through it.
		viewerColumn.setEditingSupport(new MaxOccursEditingSupport(viewer, this.controller));
	}
	
	private void addAvroLocColumn() {
		TreeViewerColumn viewerColumn = createTreeViewerColumn(viewer, Messages.getMessage("editor.rem.column.label.avroLoc"), 100, true, SWT.CENTER);
		viewerColumn.setLabelProvider(new REMNodeAvroLocLabelProvider());
		viewerColumn.getColumn().setToolTipText(Messages.getMessage("editor.rem.column.tooltip.avroLoc"));
	}

	/**
	 * The toolbar is filled once. REMAction.updateActions sets the first enabled states, and later
	 * changes come from refresh through tree.updateToolbar.
	 */
	private void fillEditorToolBar(ToolBarManager toolbarManager) {
		toolbarManager.add(new UndoAction(controller));
		toolbarManager.add(new RedoAction(controller));
		toolbarManager.add(new Separator());
		toolbarManager.add(new SelectPivotAction(controller));
		toolbarManager.add(new ClearAllAction(controller));
		toolbarManager.add(new Separator());
		toolbarManager.add(new SetMaxOccursForAllAction(controller));
		toolbarManager.add(new Separator());
		toolbarManager.add(new ExpandAllAction(controller));
		REMAction.updateActions(toolbarManager);
	}
	
	/**
	 * Runs on every menu opening, creating fresh actions and updating them against the current
	 * selection.
	 */
	private void fillEditorPopupMenu(IMenuManager manager) {
		manager.add(new SetPivotAction(this.controller));
		manager.add(new RemoveFromPivotAction(this.controller));
		manager.add(new Separator());
		manager.add(new SetMaxOccursAction(this.controller));
		REMAction.updateActions(manager);
	}
	
	private void configureEditorPopupMenu(TreeViewer viewer) {
		MenuManager mgr = new MenuManager();
		// Makes the manager discard the previous items before each show, so fillEditorPopupMenu
		// never adds duplicates.
		mgr.setRemoveAllWhenShown(true);
		mgr.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				REMEditor.this.fillEditorPopupMenu(manager);
			}
		});

		Menu menu = mgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
	}
	
	private TreeViewerColumn createTreeViewerColumn(TreeViewer treeViewer, String title, int width, boolean resizable, int style) {
		final TreeViewerColumn column = new TreeViewerColumn(treeViewer, style);
		column.getColumn().setText(title);
		column.getColumn().setResizable(resizable);
		column.getColumn().setWidth(width);
		return column;
	}
	
	/**
	 * Refreshing the toolbar along with the viewer keeps action states such as undo and redo in
	 * step after every command.
	 */
	public void refresh() {
		this.viewer.refresh();
		this.tree.updateToolbar();
	}
	
	/**
	 * Listeners are not notified here; callers such as REMEditorPage update their own display
	 * after calling this. The order matters: the controller gets the model first, the viewer input
	 * follows, then any leftover filter text is cleared and the toolbar is updated.
	 */
	public void setModel(RepeatableElementModel model) {
		this.model = model;
		this.controller.setModel(model);
		this.viewer.setInput(model);
		this.tree.clearFilter();
		this.tree.updateToolbar();
	}
	
	public boolean hasModel() {
		if (model != null) return true;
		return false;
	}
	
	public RepeatableElementModel getModel() {
		return model;
	}
	
	public void reveal(REMNode node) {
		this.viewer.reveal(node);
	}
	
	public void expandAll() {
		expandAllNoRedraw(viewer);
	}
	
	/**
	 * Display.getCurrent makes this usable only on the UI thread. Redraw is off while expanding a
	 * large tree, and the finally block turns it back on even if expandAll throws.
	 */
	private void expandAllNoRedraw(final TreeViewer treeViewer) {
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
			@Override
			public void run() {
				try {
					treeViewer.getTree().setRedraw(false);
					treeViewer.expandAll();
				} finally {
					treeViewer.getTree().setRedraw(true);
				}
			}
		});
	}
	
	/**
	 * The selection-provider methods forward to the viewer, so they fail before createControl has
	 * created it.
	 */
	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		this.viewer.addSelectionChangedListener(listener);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		this.viewer.removeSelectionChangedListener(listener);
	}

	@Override
	public ISelection getSelection() {
		return this.viewer.getSelection();
	}

	@Override
	public void setSelection(ISelection selection) {
		this.viewer.setSelection(selection);
	}
	
	/**
	 * Listeners registered here hear about every executed command, undo and redo, through the
	 * controller.
	 */
	public void addREMListener(REMListener listener) {
		controller.addREMListener(listener);
	}
	
	public void removeREMListener(REMListener listener) {
		controller.removeREMListener(listener);
	}
	
}
