package com.valtano.gui;

/**
 * The generic form of a node type without a form of its own: the node's name (read only) and its
 * description.
 */
public class BaseNodeForm extends AbstractForm
{
    /** Field kind of the name. */
    protected int _nameKind = READ_ONLY;

    @Override
    public void setupPanel()
    {
        addTitle(Messages.BaseNodeForm_Name);
        addFieldw(getFieldComp("name", _nameKind), COLUMNS - 2);
        addTitle(Messages.BaseNodeForm_Description);
        addFieldw(getFieldComp("description", MULTI_LINE), COLUMNS - 2);
    }
}
