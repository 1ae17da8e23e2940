/*
 * Fills a table cell with the name of the row's Column; every row element must be a Column or the
 * cast fails.
 */
package com.valtano.transform.editor.flattener.debug;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.talend.transform.avro.flattener.schema.Column;

public class ColumnNameLabelProvider extends CellLabelProvider {

    @Override
    public void update(final ViewerCell cell) {
        Column column = (Column) cell.getElement();
        cell.setText(column.getName());
    }

}
