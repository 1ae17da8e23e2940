/*
 * Builds a form panel holding a single titled length field, using the inherited form helper calls.
 */
package com.valtano.transform.func.functions;

import com.valtano.gui.AbstractForm;
import com.valtano.gui.Form;

public class XPathLengthForm extends AbstractForm implements Form {

    public void setupPanel() {
        addTitle(GuiMessages.XPathLengthForm_Length);
        addFieldw(getFieldComp("length", 5), 10);
    }
}
