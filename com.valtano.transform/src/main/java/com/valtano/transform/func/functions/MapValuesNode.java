package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * General/MapValues: Maps the value of the source element through the value mappings.
 */
public class MapValuesNode extends FuncNode
{
    public MapValuesNode()
    {
        setArgNames("Source", "Value mappings...");
    }

    protected String _defaultValue;

    public String getDefaultValue()
    {
        return _defaultValue;
    }

    public void setDefaultValue(String defaultValue)
    {
        _defaultValue = defaultValue;
    }
}
