package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: skipBlank.
 */
public class ChoiceValueNodeForm extends FuncNodeForm
{
    public ChoiceValueNodeForm()
    {
        super("skipBlank", 6);
    }
}
