/*
 * Builds a form panel with one titled field keyed pattern, using the same helpers as the others.
 */
package com.valtano.transform.func.functions;

import com.valtano.gui.AbstractForm;
import com.valtano.gui.Form;

public class XPathPatternForm extends AbstractForm implements Form {

    public void setupPanel() {
        addTitle(GuiMessages.XPathPatternForm_Pattern);
        addFieldw(getFieldComp("pattern", 1), 10);
    }
}
