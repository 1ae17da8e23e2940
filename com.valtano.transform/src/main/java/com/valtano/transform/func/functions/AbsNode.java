/*
 * Declares the Number/Abs prototype with one "Number" argument.
 */
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * Number/Abs: The absolute value.
 */
public class AbsNode extends FuncNode
{
    public AbsNode()
    {
        setArgNames("Number");
    }
}
