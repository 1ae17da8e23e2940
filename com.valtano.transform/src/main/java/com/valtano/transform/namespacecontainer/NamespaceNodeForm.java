/*
 * Lays out the form for one namespace entry as four title-and-field pairs in a fixed order:
 * prefix, URI, directory and made-up flag. Each field is bound by property name through
 * getFieldComp.
 */
package com.valtano.transform.namespacecontainer;

import com.valtano.gui.AbstractForm;
import com.valtano.gui.Form;

public class NamespaceNodeForm extends AbstractForm implements Form
{

    public NamespaceNodeForm()
    {
        super();
    }

    @Override
    public void setupPanel()
    {
        addTitle(GuiMessages.NamespaceNodeForm_Prefix);
        // The prefix title is bound to the property called name, not a prefix property.
        addFieldw(getFieldComp("name", 1), 10); //$NON-NLS-1$

        addTitle(GuiMessages.NamespaceNodeForm_URI);
        addFieldw(getFieldComp("namespaceUri", 1), 10); //$NON-NLS-1$

        addTitle(GuiMessages.NamespaceNodeForm_Directory);
        addFieldw(getFieldComp("directory", 1), 10); //$NON-NLS-1$

        addTitle(GuiMessages.NamespaceNodeForm_MadeUp);
        addFieldw(getFieldComp("madeUp", 6), 10);
    }
}
