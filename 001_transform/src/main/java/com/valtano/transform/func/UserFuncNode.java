package com.valtano.transform.func;

import org.w3c.dom.Element;

import com.valtano.base.BaseMainNodeImpl;
import com.valtano.transform.expr.ExprHolderNode;
import com.valtano.transform.expr.ExprHolderSupport;

/**
 * A user function (type 211): a main node whose value expression is the function body; the body
 * refers to the parameters (comma-separated in parameters) as $name.
 */
public class UserFuncNode extends BaseMainNodeImpl implements ExprHolderNode
{
    protected final ExprHolderSupport _exprSupport = new ExprHolderSupport(this);
    protected String                  _parameters;

    public ExprHolderSupport getExprSupport()
    {
        return _exprSupport;
    }

    public String getParameters()
    {
        return _parameters;
    }

    public void setParameters(String parameters)
    {
        _parameters = parameters;
    }

    public String[] getParameterNames()
    {
        return _parameters == null || _parameters.trim().isEmpty() ? new String[0] : _parameters.trim().split("\\s*,\\s*");
    }

    protected void writeXml(Element el)
    {
        super.writeXml(el);
        _exprSupport.writeXml(el);
    }

    protected void readXml(Element el)
    {
        super.readXml(el);
        _exprSupport.readXml(el);
    }
}
