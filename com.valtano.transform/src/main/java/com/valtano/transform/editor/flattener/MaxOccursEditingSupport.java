/*
 * Edits a REMNode's maxOccurs limit in a viewer column through a plain text cell editor. Only
 * repeatable nodes outside a pivot are editable. Values are shown as strings, and a typed value is
 * passed to the REMController only when it parses, lies in range and differs from the current
 * value.
 */
package com.valtano.transform.editor.flattener;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.avro.flattener.model.REMNode;

public class MaxOccursEditingSupport extends REMEditingSupport {

    public MaxOccursEditingSupport(ColumnViewer viewer, REMController controller) {
        super(viewer, controller);
    }

    @Override
    protected CellEditor getCellEditor(REMNode node) {
        return new TextCellEditor((Composite) getViewer().getControl());
    }

    @Override
    protected boolean canEdit(REMNode node) {
        // MaxOccursLabelProvider applies the same rule, so cells that show "-" are exactly the
        // non-editable ones.
        if (node.isRepeatableElement() && !node.isInPivot()) {
            return true;
        }
        return false;
    }

    @Override
    protected Object getValue(REMNode node) {
        int maxOccurs = node.getMaxOccurs();
        // A negative stored value is presented to the editor as "5", the same text
        // MaxOccursLabelProvider displays for it.
        if (maxOccurs < 0) {
            return Integer.toString(5);
        }
        return Integer.toString(maxOccurs);
    }

    /**
     * Both bounds are inclusive: 0 and 9999 are accepted, and -1 or 10000 are rejected.
     */
    private boolean isLimitInValidRange(int limit) {
        if (limit >= 0 && limit <= 9999) {
            return true;
        }
        return false;
    }

    @Override
    protected void setValue(REMNode node, Object value) {
        // A null value changes nothing. Text such as "abc" ends in the invalid-number dialog, and
        // "12000" ends in the range dialog; neither one touches the node.
        if (value != null) {
            String row = (String) value;
            try {
                int limit = Integer.parseInt(row);
                if (!isLimitInValidRange(limit)) {
                    MessageDialog.openError(Display.getDefault().getActiveShell(),
                            Messages.getMessage("editor.rem.column.edit.limit.error"), //$NON-NLS-1$
                            Messages.getMessage("editor.rem.column.edit.limit.invalidRange")); //$NON-NLS-1$
                    return;
                }
                // Re-entering the current value, for example "3" when getMaxOccurs returns 3,
                // makes no controller call.
                if (limit != node.getMaxOccurs()) {
                    getController().setMaxOccurs(node, limit, false);
                }
            } catch (NumberFormatException e) {
                MessageDialog.openError(Display.getDefault().getActiveShell(),
                        Messages.getMessage("editor.rem.column.edit.limit.error"), //$NON-NLS-1$
                        Messages.getMessage("editor.rem.column.edit.limit.invalid")); //$NON-NLS-1$
            }
        }
    }

}
