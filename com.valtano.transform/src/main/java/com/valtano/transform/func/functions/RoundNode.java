/*
 * Function node holding the number of decimals as an int, zero until set and unchecked, so
 * negative values are stored too; one argument label is declared.
 */
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * Number/Round: The number rounded to decimals places.
 */
public class RoundNode extends FuncNode
{
    public RoundNode()
    {
        setArgNames("Number");
    }

    protected int _decimals;

    public int getDecimals()
    {
        return _decimals;
    }

    public void setDecimals(int decimals)
    {
        _decimals = decimals;
    }
}
