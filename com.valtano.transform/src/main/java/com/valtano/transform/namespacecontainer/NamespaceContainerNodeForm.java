/*
 * Lays out the namespace container's property form: one titled field, bound to the
 * defaultNamespaceUri property, which AbstractForm builds when it calls setupPanel.
 */
package com.valtano.transform.namespacecontainer;

import com.valtano.gui.AbstractForm;
import com.valtano.gui.Form;

public class NamespaceContainerNodeForm extends AbstractForm implements Form
{

    public NamespaceContainerNodeForm()
    {
        super();
    }

    @Override
    public void setupPanel()
    {
        addTitle(GuiMessages.NamespaceContainerNodeForm_DefaultURI);
        addFieldw(getFieldComp("defaultNamespaceUri", 1), 10); //$NON-NLS-1$
    }
}
