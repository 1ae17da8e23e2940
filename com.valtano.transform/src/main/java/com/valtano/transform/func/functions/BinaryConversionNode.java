/*
 * Declares the Binary/Conversion prototype with one "Value" argument and two call properties,
 * encoding and toBinary.
 */
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * Binary/Conversion: Converts between text and binary in the encoding.
 */
public class BinaryConversionNode extends FuncNode
{
    public BinaryConversionNode()
    {
        setArgNames("Value");
    }

    protected String _encoding;

    public String getEncoding()
    {
        return _encoding;
    }

    public void setEncoding(String encoding)
    {
        _encoding = encoding;
    }

    /**
     * The is-getter counts as a boolean bean property, so setProperty parses its text with
     * Boolean.valueOf: only "true", in any case, gives true.
     */
    protected boolean _toBinary;

    public boolean isToBinary()
    {
        return _toBinary;
    }

    public void setToBinary(boolean toBinary)
    {
        _toBinary = toBinary;
    }
}
