/*
 * Fills a table cell with the name of the row Column's type; rows must hold Column elements, and
 * the type is used without a null check.
 */
package com.valtano.transform.editor.flattener.debug;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.talend.transform.avro.flattener.schema.Column;

public class ColumnTypeLabelProvider extends CellLabelProvider {

    @Override
    public void update(final ViewerCell cell) {
        Column column = (Column) cell.getElement();
        cell.setText(column.getType().getName());
    }

}
