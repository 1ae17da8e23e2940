/*
 * Fills a table cell with the max-occurs context of the row's Column, showing a dash when the
 * column has none.
 */
package com.valtano.transform.editor.flattener.debug;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.talend.transform.avro.flattener.schema.Column;
import org.talend.transform.avro.flattener.schema.MaxOccursContext;

public class MaxOccursContextLabelProvider extends CellLabelProvider {

    @Override
    public void update(final ViewerCell cell) {
        Column column = (Column) cell.getElement();
        cell.setText(getLabel(column));
    }

    private String getLabel(final Column column) {
        // A null context shows "-" rather than an empty cell, so columns without one are still
        // marked; otherwise the context's toString text is shown.
        MaxOccursContext ctx = column.getMaxOccursContext();
        if (ctx != null) {
            return ctx.toString();
        } else {
        	return "-";
        }
    }

}
