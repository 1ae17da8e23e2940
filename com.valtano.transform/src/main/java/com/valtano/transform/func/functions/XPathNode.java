package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * The string functions named after XPath functions (String/Left, String/Substring, ...):
 * functionName is the XPath function; start, length, pattern and value are the fixed arguments
 * the function's form offers.
 */
public class XPathNode extends FuncNode
{
    protected String _functionName;
    protected int    _start;
    protected int    _length;
    protected String _pattern;
    protected String _value;

    public XPathNode()
    {
        setArgNames("String");
    }

    public String getFunctionName()
    {
        return _functionName;
    }

    public void setFunctionName(String functionName)
    {
        _functionName = functionName;
    }

    public int getStart()
    {
        return _start;
    }

    public void setStart(int start)
    {
        _start = start;
    }

    public int getLength()
    {
        return _length;
    }

    public void setLength(int length)
    {
        _length = length;
    }

    public String getPattern()
    {
        return _pattern;
    }

    public void setPattern(String pattern)
    {
        _pattern = pattern;
    }

    public String getValue()
    {
        return _value;
    }

    public void setValue(String value)
    {
        _value = value;
    }
}
