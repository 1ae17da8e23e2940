package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * IO/ReadNested: Reads the value as a document of the structure.
 */
public class IoReadNestedNode extends FuncNode
{
    public IoReadNestedNode()
    {
        setArgNames("Value");
    }

    protected String _structure;

    public String getStructure()
    {
        return _structure;
    }

    public void setStructure(String structure)
    {
        _structure = structure;
    }
}
