package com.valtano.gui.adapterswt;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the value of one form field; listeners hear of each change (property name "value").
 */
public class ValueModel
{
    protected Object                       _value;
    protected List<PropertyChangeListener> _listeners = new CopyOnWriteArrayList<>();

    public Object getValue()
    {
        return _value;
    }

    /** Sets the value; the listeners are told when it differs from the current one. */
    public void setValue(Object value)
    {
        if (!Objects.equals(_value, value))
            reload(value);
    }

    /** Sets the value and tells the listeners even when it did not change. */
    public void reload(Object value)
    {
        Object old = _value;
        _value = value;
        PropertyChangeEvent e = new PropertyChangeEvent(this, "value", old, value);
        for (PropertyChangeListener l : _listeners) {
            if (_value != value)
                break; // a listener set another value (and told everyone)
            l.propertyChange(e);
        }
    }

    public void addValueChangeListener(PropertyChangeListener listener)
    {
        _listeners.add(listener);
    }

    public void removeValueChangeListener(PropertyChangeListener listener)
    {
        _listeners.remove(listener);
    }
}
