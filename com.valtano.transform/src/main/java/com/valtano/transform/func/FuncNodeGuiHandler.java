package com.valtano.transform.func;

import com.valtano.base.BaseTypeNode;
import com.valtano.gui.BaseTypeNodeGuiHandler;

/**
 * The GUI handler of library functions (type 210).
 */
public class FuncNodeGuiHandler extends BaseTypeNodeGuiHandler
{
    public FuncNodeGuiHandler(BaseTypeNode typeNode)
    {
        super(typeNode);
    }
}
