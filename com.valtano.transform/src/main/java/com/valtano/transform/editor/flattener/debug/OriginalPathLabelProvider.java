/*
 * Fills a table cell with the source original path of the row's Column; rows must hold Column
 * elements for the cast to succeed.
 */
package com.valtano.transform.editor.flattener.debug;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.talend.transform.avro.flattener.schema.Column;

public class OriginalPathLabelProvider extends CellLabelProvider {

    @Override
    public void update(final ViewerCell cell) {
        Column column = (Column) cell.getElement();
        cell.setText(column.getSourceOriginalPath());
    }

}
