/*
 * Function node with two string settings, a property name and a value, both stored as given and
 * null until set; no argument labels are declared.
 */
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * Properties/MapProperty: A property of the map run.
 */
public class PropNode extends FuncNode
{
    protected String _propertyName;

    public String getPropertyName()
    {
        return _propertyName;
    }

    public void setPropertyName(String propertyName)
    {
        _propertyName = propertyName;
    }

    protected String _value;

    public String getValue()
    {
        return _value;
    }

    public void setValue(String value)
    {
        _value = value;
    }
}
