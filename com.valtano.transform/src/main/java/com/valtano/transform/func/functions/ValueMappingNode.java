package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * General/ValueMapping: One output value and the input values that map to it (used inside MapValues).
 */
public class ValueMappingNode extends FuncNode
{
    public ValueMappingNode()
    {
        setArgNames("Output value", "Input values...");
    }
}
