/*
 * Displays each REMNode's getPrimitiveNumber value as plain decimal text in a viewer column,
 * without setting any colour or editing behaviour.
 */
package com.valtano.transform.editor.flattener;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.talend.transform.avro.flattener.model.REMNode;

public class NbrOfPrimLabelProvider extends CellLabelProvider {

    public NbrOfPrimLabelProvider() {
    }

    @Override
    public void update(ViewerCell cell) {
        REMNode node = (REMNode) cell.getElement();
        cell.setText(getText(node));
    }

    private String getText(REMNode node) {
        return Integer.toString(node.getPrimitiveNumber());
    }

}
