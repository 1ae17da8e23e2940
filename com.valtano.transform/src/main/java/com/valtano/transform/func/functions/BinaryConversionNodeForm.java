package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: encoding, toBinary.
 */
public class BinaryConversionNodeForm extends FuncNodeForm
{
    public BinaryConversionNodeForm()
    {
        super("encoding", 1, "toBinary", 6);
    }
}
