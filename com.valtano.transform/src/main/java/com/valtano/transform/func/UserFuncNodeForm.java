package com.valtano.transform.func;

import com.valtano.gui.BaseNodeForm;

/** The form of a user function (211): name, description and its parameters (names separated by commas). */
public class UserFuncNodeForm extends BaseNodeForm
{
    @Override
    public void setupPanel()
    {
        super.setupPanel();
        addTitle(GuiMessages.UserFuncNodeForm_Parameters);
        addFieldw(getFieldComp("parameters", TEXT), COLUMNS - 2);
    }
}
