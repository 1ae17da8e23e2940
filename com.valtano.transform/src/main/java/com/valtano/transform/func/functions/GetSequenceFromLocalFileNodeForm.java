package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: fileName.
 */
public class GetSequenceFromLocalFileNodeForm extends FuncNodeForm
{
    public GetSequenceFromLocalFileNodeForm()
    {
        super("fileName", 1);
    }
}
