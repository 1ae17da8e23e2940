/*
 * Builds a form panel with two titled fields, start and then length, added in that order by
 * setupPanel.
 */
package com.valtano.transform.func.functions;

import com.valtano.gui.AbstractForm;
import com.valtano.gui.Form;

public class XPathStartLengthForm extends AbstractForm implements Form {

    public void setupPanel() {
        addTitle(GuiMessages.XPathStartLengthForm_Start);
        addFieldw(getFieldComp("start", 5), 10);
        addTitle(GuiMessages.XPathStartLengthForm_Length);
        addFieldw(getFieldComp("length", 5), 10);
    }
}
