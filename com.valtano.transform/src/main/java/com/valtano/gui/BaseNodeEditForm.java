package com.valtano.gui;

/**
 * The generic form whose node's name may be edited too.
 */
public class BaseNodeEditForm extends BaseNodeForm
{
    public BaseNodeEditForm()
    {
        _nameKind = TEXT;
    }
}
