/*
 * Holds the setup of a function node with two arguments, Element then Value, and a property name
 * stored through its getter and setter.
 */
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * Properties/SetElementProperty: Sets a property of an element.
 */
public class SetElemPropNode extends FuncNode
{
    public SetElemPropNode()
    {
        setArgNames("Element", "Value");
    }

    /**
     * Stays null until setPropertyName is called; nothing in this class checks the name.
     */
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
