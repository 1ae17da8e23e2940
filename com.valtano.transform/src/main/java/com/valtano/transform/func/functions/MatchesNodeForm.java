package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: pattern.
 */
public class MatchesNodeForm extends FuncNodeForm
{
    public MatchesNodeForm()
    {
        super("pattern", 1);
    }
}
