/*
 * Turns edit requests from the tree editor into commands from a factory bound to the current
 * model. It runs them through an executor that also provides undo and redo, then notifies
 * registered REMListeners and refreshes the editor. Execute, undo and redo all follow the same
 * order: run, notify listeners with the model, then refresh the view. setModel must be called
 * before any command or pivot method. Selection queries read the editor's viewer selection, so the
 * editor's control must already exist.
 */
package com.valtano.transform.editor.flattener;

import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.talend.transform.avro.flattener.edit.REMCommand;
import org.talend.transform.avro.flattener.edit.REMCommandExecutor;
import org.talend.transform.avro.flattener.edit.REMCommandFactory;
import org.talend.transform.avro.flattener.model.REMNode;
import org.talend.transform.avro.flattener.model.RepeatableElementModel;

public class REMController {

	private REMEditor editor;
	private REMCommandExecutor executor;
	private REMCommandFactory factory;
	
	private RepeatableElementModel model;
	private ListenerList listeners = new ListenerList();
	
	public REMController(REMEditor editor) {
		this.editor = editor;
		this.executor = new REMCommandExecutor();
		this.factory = new REMCommandFactory();
	}

	/**
	 * The factory is pointed at the new model before the executor is cleared, so commands created
	 * afterwards act on this model. Setting the same model again still clears the executor.
	 */
	public void setModel(RepeatableElementModel model) {
		this.model = model;
		this.factory.setModel(model);
		this.executor.clear();
	}
	
	public boolean hasModel() {
		if (model != null) {
			return true;
		}
		return false;
	}
	
	public RepeatableElementModel getModel() {
		return model;
	}
	
	public void setMaxOccurs(REMNode node, int limit, boolean propagateToChildren) {
		REMCommand command = factory.createSetMaxOccursCommand(node, limit, propagateToChildren);
		executeAndRefresh(command);
	}
	
	public void setMaxOccurs(List<REMNode> nodes, int limit, boolean propagateToChildren) {
		REMCommand command = factory.createSetMaxOccursCommand(nodes, limit, propagateToChildren);
		executeAndRefresh(command);
	}
	
	public void setMaxOccursForAll(int limit) {
		REMCommand command = factory.createSetMaxOccursCommand(limit);
		executeAndRefresh(command);
	}
	
	/**
	 * Switches the pivot to the model's reference pivot. It does nothing when there is no
	 * reference pivot or it is already the pivot (identity compare), so no redundant command runs.
	 * Needs a model.
	 */
	public void selectPivot() {
		REMNode referencePivot = this.model.getReferencePivot();
		if ((referencePivot != null) && (referencePivot != this.model.getPivot())) {
			setInPivot(referencePivot);
		}
	}
	
	public void setInPivot(REMNode node) {
		REMCommand command = factory.createSetPivotCommand(node);
		executeAndRefresh(command);
	}
	
	public void removeFromPivot(REMNode node) {
		REMCommand command = factory.createClearPivotCommand(node);
		executeAndRefresh(command);
	}
	
	public void clearPivot() {
		REMCommand command = factory.createClearFullPivotCommand();
		executeAndRefresh(command);
	}
	
	public void clearAll() {
		REMCommand command = factory.createClearAllCommand();
		executeAndRefresh(command);
	}
	
	/**
	 * A command that reports itself not runnable is dropped silently: nothing executes, listeners
	 * are not told and the view is not refreshed. Listeners run before the editor refresh.
	 */
	private void executeAndRefresh(REMCommand command) {
		if (!command.isRunnable()) {
			return;
		}
		executor.execute(command);
		notifyListeners(this.model);
		this.editor.refresh();
	}
	
	//////////////////////////////////////////
	//
	//          Undo - Redo
	//
	//////////////////////////////////////////
	
	public boolean canUndo() {
		return this.executor.canUndo();
	}
	
	public String getUndoLabel() {
		return this.executor.getUndoLabel();
	}
	
	/**
	 * Does not check canUndo itself; REMEditorPage checks it before calling, and redo works the
	 * same way.
	 */
	public void undo() {
		this.executor.undo();
		notifyListeners(this.model);
		this.editor.refresh();
	}
	
	public boolean canRedo() {
		return this.executor.canRedo();
	}
	
	public String getRedoLabel() {
		return this.executor.getRedoLabel();
	}
	
	public void redo() {
		this.executor.redo();
		notifyListeners(this.model);
		this.editor.refresh();
	}
	
	/////////////////////////////////////////////////
	//
	//         Selection
	//
	/////////////////////////////////////////////////
	
	public void refresh() {
		this.editor.refresh();
	}
	
	public void expandAll() {
		this.editor.expandAll();
	}

	/**
	 * True only when exactly one element is selected; an empty or multiple selection gives false.
	 */
	public boolean hasSingleSelectedNode() {
		IStructuredSelection selection = (IStructuredSelection) this.editor.getSelection();
		if (selection.size() == 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the first selected element cast to REMNode, or null when the selection is empty.
	 */
	public REMNode getSingleSelectedNode() {
		IStructuredSelection selection = (IStructuredSelection) this.editor.getSelection();
		return (REMNode) selection.getFirstElement();
	}
	
	public boolean hasSelectedNodes() {
		return !this.editor.getSelection().isEmpty();
	}
	
	/**
	 * The unchecked cast assumes every selected element is a REMNode. The tree allows
	 * multi-selection, so the list can hold several nodes.
	 */
	@SuppressWarnings("unchecked")
	public List<REMNode> getSelectedNodes() {
		IStructuredSelection selection = (IStructuredSelection) this.editor.getSelection();
		return selection.toList();
	}
	
	public void addREMListener(REMListener listener) {
		listeners.add(listener);
	}
	
	public void removeREMListener(REMListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Loops over the snapshot array from ListenerList, so a listener can add or remove listeners
	 * during notification without disturbing this loop.
	 */
	protected void notifyListeners(RepeatableElementModel model) {
		for (Object listener : listeners.getListeners()) {
			((REMListener)listener).onModelChanged(model);
		}
	}

}
