/*
 * Builds a form panel with one field keyed functionName beneath the XPathNodeForm_FuncArgs title.
 */
package com.valtano.transform.func.functions;

import com.valtano.gui.AbstractForm;
import com.valtano.gui.Form;

public class XPathNodeForm extends AbstractForm implements Form {

    public void setupPanel() {
        addTitle(GuiMessages.XPathNodeForm_FuncArgs);
        addFieldw(getFieldComp("functionName", 1), 10);
    }
}
