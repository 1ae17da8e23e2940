package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * General/ChoiceValue: The first of the values that is present (not blank, with skipBlank).
 */
public class ChoiceValueNode extends FuncNode
{
    public ChoiceValueNode()
    {
        setArgNames("Values...");
    }

    protected boolean _skipBlank;

    public boolean isSkipBlank()
    {
        return _skipBlank;
    }

    public void setSkipBlank(boolean skipBlank)
    {
        _skipBlank = skipBlank;
    }
}
