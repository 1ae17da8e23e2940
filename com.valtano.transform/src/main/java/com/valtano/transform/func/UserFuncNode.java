package com.valtano.transform.func;

import org.w3c.dom.Element;

import com.valtano.base.BaseMainNodeImpl;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseNodeImpl;
import com.valtano.base.IBaseTree;
import com.valtano.base.PasteException;
import com.valtano.base.TreeActionComposite;
import com.valtano.transform.expr.ExprHolderNode;
import com.valtano.transform.expr.ExprHolderSupport;
import com.valtano.transform.expr.ExprNode;

/**
 * A user function (type 211): a main node whose value expression is the function body; the body
 * refers to the parameters (comma-separated in parameters) as $name.
 */
public class UserFuncNode extends BaseMainNodeImpl implements ExprHolderNode
{
    protected final ExprHolderSupport _exprSupport = new ExprHolderSupport(this);
    protected String                  _parameters;
    protected FuncNode                _func;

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

    /** The function by which expressions call this one: "User/name", one argument per parameter. */
    public FuncNode getFunc()
    {
        if (_func == null)
            _func = FuncNode.create(getRuntime().getType(210), FuncNode.class, FuncLibrary.USER_CATEGORY, getName());
        _func.setName(getName());
        _func.setDescription(getDescription());
        _func.setArgNames(getParameterNames());
        return _func;
    }

    /** A function dropped on the user function makes its body a call (see doPaste), shown at once. */
    public void uiDrop(IBaseTree tree, BaseNode source, int transferAction, int index, boolean select)
    {
        doPaste(tree, source, 0, index, null, null);
        _exprSupport.refreshShown();
    }

    public boolean allowsPaste(IBaseTree tree, BaseNodeImpl source, int transferAction)
    {
        if (!(source instanceof FuncNode))
            throw new PasteException("Only functions can be pasted on a user function");
        return true;
    }

    /** The body becomes a call of the function, or the call goes into the body's first free argument. */
    public void doPaste(IBaseTree tree, BaseNode source, int flags, int index, Object unused,
                        TreeActionComposite action)
    {
        allowsPaste(tree, (BaseNodeImpl)source, TRANSFER_COPY);
        ExprNode expr = getExpr(EXPR_VALUE);
        if (expr != null && expr.getFunc() != null)
            expr.doPaste(tree, source, flags, -1, null, action);
        else
            _exprSupport.setExpr(EXPR_VALUE, ExprNode.createCall(this, (FuncNode)source), action);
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
