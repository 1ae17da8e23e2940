/*
 * Fills a viewer column cell with the node's relative Avro location text. Every element in the
 * viewer must be a REMNode, or the cast in update fails.
 */
package com.valtano.transform.editor.flattener;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.talend.transform.avro.flattener.model.REMNode;

/**
 * Provides the Avro location text shown for each node.
 *
 */
public class REMNodeAvroLocLabelProvider extends CellLabelProvider {
	public REMNodeAvroLocLabelProvider() {
		super();
	}

	public void update(final ViewerCell cell) {
		final REMNode node = (REMNode) cell.getElement();
		cell.setText(getText(node));
	}

	private String getText(final REMNode node) {
		return node.getRelativeAvroLoc();
	}

}
