/*
 * A form whose setupPanel adds no titles or fields at all.
 */
package com.valtano.transform.func.functions;

import com.valtano.gui.AbstractForm;
import com.valtano.gui.Form;

public class XPathNothingForm extends AbstractForm implements Form {

    @Override
    public void setupPanel() {}

}
