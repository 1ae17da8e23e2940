/*
 * Function node with one string setting, the variable name, stored as given and null until set; no
 * argument labels are declared.
 */
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * Variables/GetContext: The value of an execution context variable.
 */
public class GetContextVariableNode extends FuncNode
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
