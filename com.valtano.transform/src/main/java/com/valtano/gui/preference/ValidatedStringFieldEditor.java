package com.valtano.gui.preference;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * A string field editor whose value is checked by an {@link IInputValidator}: its message is
 * shown on the page and the value is refused while it is not null.
 */
public class ValidatedStringFieldEditor extends StringFieldEditor
{
    private IInputValidator _validator;

    public ValidatedStringFieldEditor(String name, String labelText, Composite parent)
    {
        super(name, labelText, parent);
    }

    public void setValidator(IInputValidator validator)
    {
        _validator = validator;
    }

    @Override
    protected boolean doCheckState()
    {
        if (_validator == null)
            return true;
        String message = _validator.isValid(getStringValue());
        if (message != null)
            setErrorMessage(message);
        return message == null;
    }
}
