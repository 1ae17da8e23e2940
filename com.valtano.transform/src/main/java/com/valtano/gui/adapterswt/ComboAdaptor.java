package com.valtano.gui.adapterswt;

import java.beans.PropertyChangeListener;
import java.util.Objects;

import com.valtano.gui.NodePropertyChangeHandler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;

/**
 * Binds a read-only combo to a {@link ValueModel} through a table of pairs: a label shown in the
 * combo followed by the value it stands for.
 */
public class ComboAdaptor
{
    protected Combo                               _combo;
    protected Object[]                            _pairs;
    protected ValueModel                          _model;
    protected NodePropertyChangeHandler.Validator _validator;

    public ComboAdaptor(Combo combo, Object[] pairs, ValueModel model)
    {
        _combo = combo;
        _model = model;
        setValues(pairs);
        PropertyChangeListener modelListener = e -> {
            if (!_combo.isDisposed())
                setValue(e.getNewValue());
        };
        model.addValueChangeListener(modelListener);
        combo.addListener(SWT.Dispose, e -> _model.removeValueChangeListener(modelListener));
        combo.addListener(SWT.Selection, e -> {
            Object v = getSelectedValue();
            if (_validator != null && !_validator.validate(v))
                setValue(_model.getValue());
            else
                _model.setValue(v);
        });
    }

    /** Selects the entry of <code>pairs</code> whose value is <code>value</code> (none if absent). */
    public static void setValue(Combo combo, Object value, Object[] pairs)
    {
        for (int i = 1; i < pairs.length; i += 2) {
            if (Objects.equals(pairs[i], value)) {
                combo.select(i / 2);
                return;
            }
        }
        combo.deselectAll();
    }

    /** Shows <code>value</code> in the combo without changing the value model. */
    public void setValue(Object value)
    {
        setValue(_combo, value, _pairs);
    }

    public void setValue(Integer value)
    {
        setValue((Object)value);
    }

    /** Replaces the entries, keeping the model's value selected when it is among them. */
    public void setValues(Object[] pairs)
    {
        _pairs = pairs;
        String[] labels = new String[pairs.length / 2];
        for (int i = 0; i < labels.length; i++)
            labels[i] = String.valueOf(pairs[i * 2]);
        _combo.setItems(labels);
        setValue(_model.getValue());
    }

    /** The value of the selected entry, null when none is selected. */
    public Object getSelectedValue()
    {
        int i = _combo.getSelectionIndex();
        return i < 0 ? null : _pairs[i * 2 + 1];
    }

    /** Checks each choice of the user; a refused choice is undone. */
    public void setValidator(NodePropertyChangeHandler.Validator validator)
    {
        _validator = validator;
    }

    public Combo getComboWidget()
    {
        return _combo;
    }

    public ValueModel getValueModel()
    {
        return _model;
    }
}
