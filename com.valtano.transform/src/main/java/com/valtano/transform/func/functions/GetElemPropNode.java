/*
 * Function node holding the property name as a plain string, null until set, and reading it from
 * the one element argument labelled at construction.
 */
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * Properties/GetElementProperty: A property of an element.
 */
public class GetElemPropNode extends FuncNode
{
    public GetElemPropNode()
    {
        // The element whose property is read is the only argument.
        setArgNames("Element");
    }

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
