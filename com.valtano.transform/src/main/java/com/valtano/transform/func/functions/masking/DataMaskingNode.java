package com.valtano.transform.func.functions.masking;

import com.valtano.transform.func.FuncNode;

/**
 * Masking/*: the common masking property, the character that replaces masked ones.
 */
public class DataMaskingNode extends FuncNode
{
    protected String _maskChar;

    public String getMaskChar()
    {
        return _maskChar;
    }

    public void setMaskChar(String maskChar)
    {
        _maskChar = maskChar;
    }
}
