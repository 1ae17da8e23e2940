/*
 * Function node with one string setting, the property name, stored as given and null until set; no
 * argument labels are declared.
 */
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * Properties/Get: The value of an execution property.
 */
public class GetPropNode extends FuncNode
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
}
