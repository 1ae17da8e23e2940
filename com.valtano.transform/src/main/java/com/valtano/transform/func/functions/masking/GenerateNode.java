/*
 * Holds the pattern property of the Masking/Generate function node; the pattern string is stored
 * as given, with no check.
 */
package com.valtano.transform.func.functions.masking;

import com.valtano.transform.func.FuncNode;

/**
 * Masking/Generate: A generated value of the pattern.
 */
public class GenerateNode extends FuncNode
{
    protected String _pattern;

    public String getPattern()
    {
        return _pattern;
    }

    public void setPattern(String pattern)
    {
        _pattern = pattern;
    }
}
