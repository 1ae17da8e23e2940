/*
 * Function node naming the static method to call through two plain strings, the class name and the
 * method name, both null until set and unchecked here.
 */
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * Java/Call: Calls a static Java method with the arguments.
 */
public class JavaNode extends FuncNode
{
    public JavaNode()
    {
        // A single argument label stands for the call's arguments.
        setArgNames("Arguments...");
    }

    protected String _className;

    public String getClassName()
    {
        return _className;
    }

    public void setClassName(String className)
    {
        _className = className;
    }

    protected String _methodName;

    public String getMethodName()
    {
        return _methodName;
    }

    public void setMethodName(String methodName)
    {
        _methodName = methodName;
    }
}
