package com.valtano.transform.testsuite;

import com.valtano.base.BaseTypeNode;
import com.valtano.gui.BaseTypeNodeGuiHandler;

/**
 * The GUI handler of test cases (type 262).
 */
public class TestCaseNodeGuiHandler extends BaseTypeNodeGuiHandler
{
    public TestCaseNodeGuiHandler(BaseTypeNode typeNode)
    {
        super(typeNode);
    }
}
