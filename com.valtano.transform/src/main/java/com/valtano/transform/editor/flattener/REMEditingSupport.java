/*
 * Adapts JFace cell editing, whose hooks take plain Objects, to abstract hooks typed on REMNode.
 * It keeps the controller given at construction for subclasses through getController.
 */
package com.valtano.transform.editor.flattener;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.talend.transform.avro.flattener.model.REMNode;

public abstract class REMEditingSupport extends EditingSupport {

	private REMController controller;
	
	public REMEditingSupport(ColumnViewer viewer, REMController controller) {
		super(viewer);
		this.controller = controller;
	}
	
	protected REMController getController() {
		return controller;
	}
	
	/**
	 * Each override casts the viewer element to REMNode; any other element type raises
	 * ClassCastException.
	 */
	@Override
	protected CellEditor getCellEditor(Object element) {
		return getCellEditor((REMNode)element);
	}
	
	protected abstract CellEditor getCellEditor(REMNode element);
	
	@Override
	protected boolean canEdit(Object element) {
		return canEdit((REMNode)element);
	}
	
	protected abstract boolean canEdit(REMNode element);
	
	@Override
	protected Object getValue(Object element) {
		return getValue((REMNode)element);
	}
	
	protected abstract Object getValue(REMNode element);
	
	@Override
	protected void setValue(Object element, Object value) {
		setValue((REMNode)element, value);
	}
	
	protected abstract void setValue(REMNode element, Object value);

}
