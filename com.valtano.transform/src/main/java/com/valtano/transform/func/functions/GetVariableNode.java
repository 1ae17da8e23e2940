/*
 * Function node with one string setting, the variable name, stored unchecked and null until set;
 * no argument labels are declared.
 */
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * Variables/Get: The value of a map variable.
 */
public class GetVariableNode extends FuncNode
{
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
