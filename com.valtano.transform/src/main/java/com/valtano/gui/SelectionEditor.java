package com.valtano.gui;

import com.valtano.gui.adapterswt.ValueModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;

/**
 * A form field showing a value in a read-only text with a button: the text or the button opens the
 * chooser of the subclass ({@link #putUpEditor(Event)}), whose choice goes through
 * {@link #setValue(Object)} into the value model the form bound.
 */
public abstract class SelectionEditor
{
    protected Composite  _panel;
    protected Text       _textField;
    protected Button     _button;
    protected String     _title;
    protected Form       _form;
    protected ValueModel _valueModel;
    /** True when the editor must be told the form's node (setTargetObject) before a value. */
    protected boolean    _needsTargetObject;
    protected Object     _targetObject;

    public SelectionEditor(Composite parent, String title, Form form)
    {
        _title = title;
        _form = form;
        _panel = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout(2, false);
        gl.marginWidth = gl.marginHeight = 0;
        _panel.setLayout(gl);
        _textField = new Text(_panel, SWT.BORDER | SWT.READ_ONLY);
        _textField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        _textField.addListener(SWT.MouseUp, e -> putUpEditor(e));
        _button = new Button(_panel, SWT.PUSH);
        _button.setText("...");
        _button.addListener(SWT.Selection, e -> putUpEditor(e));
    }

    /** Lets the user choose a value; the choice is given to {@link #setValue(Object)}. */
    protected abstract void putUpEditor(Event event);

    /** Shows <code>value</code> (without changing the value model). */
    public abstract void setValueSubclass(Object value);

    /** The value the editor holds, as the bound property takes it. */
    public abstract Object getValue();

    /** Takes a value chosen by the user: shows it and puts it into the value model. */
    public void setValue(Object value)
    {
        setValueSubclass(value);
        if (_valueModel != null)
            _valueModel.setValue(getValue());
    }

    /** Tells the editor the node the form shows. */
    public void setTargetObject(Object object)
    {
        _targetObject = object;
    }

    public boolean needsTargetObject()
    {
        return _needsTargetObject;
    }

    public ValueModel getValueModel()
    {
        return _valueModel;
    }

    public void setValueModel(ValueModel valueModel)
    {
        _valueModel = valueModel;
    }

    public Control getControl()
    {
        return _panel;
    }
}
