/*
 * Fills a table cell with the documentation text of the row's Column, passed to the cell as
 * returned.
 */
package com.valtano.transform.editor.flattener.debug;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.talend.transform.avro.flattener.schema.Column;

public class DescLabelProvider extends CellLabelProvider {

    @Override
    public void update(final ViewerCell cell) {
        Column column = (Column) cell.getElement();
        cell.setText(column.getDoc());
    }
}
