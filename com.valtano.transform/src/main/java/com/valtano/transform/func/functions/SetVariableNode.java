/*
 * Holds the setup of a one-argument function node, Value, together with the name of the variable
 * it refers to.
 */
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * Variables/Set: Sets a map variable to the value.
 */
public class SetVariableNode extends FuncNode
{
    public SetVariableNode()
    {
        setArgNames("Value");
    }

    /**
     * Stays null until setVariableName is called.
     */
    protected String _variableName;

    public String getVariableName()
    {
        return _variableName;
    }

    public void setVariableName(String variableName)
    {
        _variableName = variableName;
    }
}
