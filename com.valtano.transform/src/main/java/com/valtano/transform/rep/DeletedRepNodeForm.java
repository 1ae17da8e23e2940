/*
 * Shows a single title in place of properties for a deleted rep node; the form has no editable
 * fields.
 */
package com.valtano.transform.rep;

import com.valtano.gui.AbstractForm;
import com.valtano.gui.Form;

public class DeletedRepNodeForm extends AbstractForm implements Form
{
    public DeletedRepNodeForm()
    {
        super();
    }

    @Override
    public void setupPanel()
    {
        addTitle(GuiMessages.DeletedRepNodeForm_NoProperties);
    }
}
