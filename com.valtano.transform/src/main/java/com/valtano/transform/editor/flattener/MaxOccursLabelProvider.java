/*
 * Renders the maxOccurs column to match MaxOccursEditingSupport. Non-repeatable or pivoted nodes
 * show "-" in a light grey, and other nodes show their limit in the default colour.
 */
package com.valtano.transform.editor.flattener;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.avro.flattener.model.REMNode;

public class MaxOccursLabelProvider extends CellLabelProvider {

    /**
     * Created in the constructor on Display.getCurrent(), so the provider must be built on the UI
     * thread. It is owned here and released in dispose.
     */
    private Color disabledColor;

    public MaxOccursLabelProvider() {
        disabledColor = new Color(Display.getCurrent(), 192, 192, 192);
    }

    @Override
    public void update(ViewerCell cell) {
        REMNode node = (REMNode) cell.getElement();
        cell.setText(getText(node));
        cell.setForeground(getForegroundColor(node));

    }

    private Color getForegroundColor(REMNode node) {
        if (node.isInPivot() || !node.isRepeatableElement()) {
            return disabledColor;
        } else {
            return Display.getDefault().getSystemColor(SWT.DEFAULT);
        }
    }

    private String getText(REMNode node) {
        if (!node.isRepeatableElement() || node.isInPivot()) {
            return "-"; //$NON-NLS-1$
        }
        int maxOccurs = node.getMaxOccurs();
        // Negative limits display as "5", the value the editor starts from.
        if (maxOccurs < 0) {
            return Integer.toString(5);
        }
        return Integer.toString(maxOccurs);
    }

    @Override
    public void dispose() {
        disabledColor.dispose();
        super.dispose();
    }

}
