package com.valtano.transform.expr;

import com.valtano.base.AppRuntime;
import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseNodeImpl;
import com.valtano.base.IBaseTree;
import com.valtano.base.PasteException;
import com.valtano.base.TreeAction;
import com.valtano.base.TreeActionComposite;
import com.valtano.transform.func.FuncNode;

/**
 * A node of an expression tree. Type 230 is a call of a function (getFunc(), a copy of the library
 * function holding the call's properties) whose children are its arguments; type 233 is one
 * argument, whose children are the argument's values; type 234 names a parameter of the user
 * function that encloses the expression. References are ExprRefCommonNode (231, 232).
 */
public class ExprNode extends BaseNodeImpl
{
    public static final int TYPE_CALL  = 230;
    public static final int TYPE_MAPREF = 231;
    public static final int TYPE_REF   = 232;
    public static final int TYPE_ARG   = 233;
    public static final int TYPE_PARAM = 234;

    protected FuncNode       _func;
    protected ExprHolderNode _holder;
    protected int            _slot = -1;

    public FuncNode getFunc()
    {
        return _func;
    }

    public void setFunc(FuncNode func)
    {
        _func = func;
    }

    public String getName()
    {
        return _func != null ? _func.getName() : super.getName();
    }

    /** Set on the top node of an expression when it is put in a slot of holder. */
    void setHolder(ExprHolderNode holder, int slot)
    {
        _holder = holder;
        _slot = slot;
    }

    public ExprNode getRootExpr()
    {
        BaseNode n = this;
        while (n.getParentBaseNode() instanceof ExprNode)
            n = n.getParentBaseNode();
        return (ExprNode)n;
    }

    /** The holder whose slot holds this expression (null while detached). */
    public ExprHolderNode getEnclosingNode()
    {
        return getRootExpr()._holder;
    }

    /** The main node of the enclosing holder: the top expression has no parent node. */
    public BaseMainNode getMainNode()
    {
        ExprHolderNode holder = getEnclosingNode();
        return holder != null ? holder.getMainNode() : super.getMainNode();
    }

    /** The slot of the enclosing holder that holds this expression. */
    public int getEnclosingNodeTree()
    {
        return getRootExpr()._slot;
    }

    public String getIdentifyingPath()
    {
        ExprHolderNode h = getEnclosingNode();
        return h == null ? getName() : h.getIdentifyingPath() + "[" + h.getExprDisplayNames()[getEnclosingNodeTree()] + "]";
    }

    public AppRuntime getRuntime()
    {
        return _type.getRuntime();
    }

    /**
     * The i-th argument of a call, or the i-th value of an argument. userFuncExpr is the calling
     * expression when this expression is the body of a user function (parameters resolve to its
     * arguments); null otherwise.
     */
    public BaseNode getArgValue(int index, ExprNode userFuncExpr)
    {
        if (index < 0 || index >= getChildCount())
            return null;
        BaseNode v = getChildAt(index);
        if (userFuncExpr != null && v instanceof ExprNode && ((ExprNode)v).getTypeNumber() == TYPE_PARAM) {
            String[] names = userFuncExpr.getFunc() == null ? new String[0] : userFuncExpr.getFunc().getArgNames();
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(v.getName()))
                    return userFuncExpr.getArgValue(i, null);
            }
        }
        return v;
    }

    /** A node put into or taken out of the expression shows at once on its holder's row (and a map's lines). */
    public void addChild(int index, BaseNodeImpl child)
    {
        super.addChild(index, child);
        holderChanged();
    }

    public int removeChild(BaseNodeImpl child)
    {
        int index = super.removeChild(child);
        holderChanged();
        return index;
    }

    protected void holderChanged()
    {
        if (getEnclosingNode() != null)
            getEnclosingNode().treeCellModified();
    }

    public int getArgCount(ExprNode userFuncExpr)
    {
        return getChildCount();
    }

    /** The number of problems in this expression: unknown references and empty arguments. */
    public int needsAttention()
    {
        int n = getTypeNumber() == TYPE_ARG && getChildCount() == 0 ? 1 : 0;
        for (int i = 0; i < getChildCount(); i++)
            n += ((ExprNode)getChildAt(i)).needsAttention();
        return n;
    }

    /** The expression as text (see ExprText); provider may give the text of references. */
    public String exportAsExpression(AvroLocationProvider provider)
    {
        StringBuilder sb = new StringBuilder();
        ExprText.export(this, provider, sb);
        return sb.toString();
    }

    /** A new call of the library function proto, with one empty argument per argument name. */
    public static ExprNode createCall(BaseNode context, FuncNode proto)
    {
        AppRuntime rt = context.getRuntime();
        ExprNode call = (ExprNode)rt.getType(TYPE_CALL).createNode();
        call.setFunc(proto.copyFunc());
        for (String argName : proto.getArgNames()) {
            ExprNode arg = (ExprNode)rt.getType(TYPE_ARG).createNode();
            arg.setName(argName);
            call.addChild(-1, arg);
        }
        return call;
    }

    /** A new reference to target. */
    public static ExprNode createRef(BaseNode context, ExprHolderNode target)
    {
        ExprRefCommonNode ref = (ExprRefCommonNode)context.getRuntime().getType(target.getRefExprType()).createNode();
        ref.setRefText(target.getRefText());
        return ref;
    }

    public BaseNode cloneNode(int options)
    {
        try {
            return ExprText.parseNode(getEnclosingNode(), this, ExprText.exportNode(this));
        }
        catch (ExprParseException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Pastes into this argument (or into the first empty argument of this call): a function gives
     * a new call, an expression holder gives a reference to it, an expression a copy.
     */
    public void doPaste(IBaseTree tree, BaseNode source, int flags, int index, Object unused,
                        TreeActionComposite action)
    {
        ExprNode target = this;
        if (getTypeNumber() != TYPE_ARG) {
            target = null;
            for (int i = 0; i < getChildCount() && target == null; i++) {
                ExprNode a = (ExprNode)getChildAt(i);
                if (a.getTypeNumber() == TYPE_ARG && (a.getChildCount() == 0 || FuncNode.isListArg(a.getName())))
                    target = a;
            }
            if (target == null)
                throw new PasteException("No free argument in " + getName());
        }
        ExprNode value;
        if (source instanceof FuncNode)
            value = createCall(this, (FuncNode)source);
        else if (source instanceof ExprHolderNode)
            value = createRef(this, (ExprHolderNode)source);
        else if (source instanceof ExprNode)
            value = (ExprNode)source.cloneNode(0);
        else
            throw new PasteException("Cannot paste " + source + " into an expression");
        TreeAction insert = TreeAction.insertAction(target, value, index);
        if (tree != null)
            insert.setSelectAfter(tree);
        if (action != null)
            action.add(insert);
        insert.doAction();
    }

    /** A drop is a paste (see doPaste); a moved expression leaves its old place. */
    public void uiDrop(IBaseTree tree, BaseNode source, int transferAction, int index, boolean select)
    {
        TreeActionComposite action = new TreeActionComposite("Drop " + source.getName(), getEditor());
        doPaste(tree, source, 0, index, null, action);
        if (transferAction == TRANSFER_MOVE && source instanceof ExprNode)
            source.doDelete(action);
        action.doAction();
    }

    public String toString()
    {
        if (_func != null && "General/Constant".equals(_func.getPath()))
            return ExprText.quote(String.valueOf(_func.getProperties().get("value")));
        return getTypeNumber() == TYPE_PARAM ? "$" + getName() : String.valueOf(getName());
    }
}
