/*
 * Shows a fixed read-only notice for map elements: four full-width title lines followed by a
 * separator. The edit panel stays empty.
 */
package com.valtano.transform.struct;

import com.valtano.gui.AbstractForm;
import com.valtano.gui.Form;
import com.valtano.gui.eclipse.GridData;
import com.valtano.util.Util;

import org.eclipse.swt.widgets.Control;

public class MapElemNodeForm extends AbstractForm implements Form {

    /**
     * Display type 1 builds the read-only notice and 0 builds the empty edit panel; any other
     * value is rejected through Util.impossible.
     */
    public void setupPanel() {
        // Display type 1: read only, 0: edit
        if (_displayType == 1) {
            populateReadOnlyPanel();
        } else if (_displayType == 0) {
            populateEditPanel();
        } else {
            Util.impossible("Unsupported display type: " + _displayType);
        }
    }

    public void populateEditPanel() {
    }

    protected void populateReadOnlyPanel() {

        // Nothing is drawn when no node is attached.
        if (_baseNode == null) {
            return;
        }

        // Title
        Control line = addTitlewFill(GuiMessages.MapElemNodeForm_NoStruct1, 12);
        // Every title line is stretched to take the extra horizontal space, so the text spans the
        // form's width.
        GridData gridData = (GridData) line.getLayoutData();
        gridData.grabExcessHorizontalSpace = true;

        line = addTitlewFill(GuiMessages.MapElemNodeForm_NoStruct2, 12);
        gridData = (GridData) line.getLayoutData();
        gridData.grabExcessHorizontalSpace = true;

        line = addTitlewFill(GuiMessages.MapElemNodeForm_NoStruct3, 12);
        gridData = (GridData) line.getLayoutData();
        gridData.grabExcessHorizontalSpace = true;

        line = addTitlewFill(GuiMessages.MapElemNodeForm_NoStruct4, 12);
        gridData = (GridData) line.getLayoutData();
        gridData.grabExcessHorizontalSpace = true;

        // separator line
        addSeparator();
    }

}
