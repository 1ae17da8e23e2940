package com.valtano.transform.runtime.func;

import com.valtano.base.BaseNode;
import com.valtano.transform.expr.ExprHolderNode;
import com.valtano.transform.expr.ExprNode;
import com.valtano.transform.expr.ExprRefCommonNode;
import com.valtano.transform.func.FuncLibrary;
import com.valtano.transform.func.UserFuncNode;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.MapExecutionContextInternal;
import com.valtano.transform.runtime.StatusItemImpl;
import com.valtano.transform.runtime.rep.DataNode;
import com.valtano.transform.runtime.rep.ElemInfo;
import com.valtano.transform.struct.ElemNode;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Evaluates a map: builds the output document from the output map elements' expressions over the
 * input document. A reference to an input element gives its occurrences below the innermost loop
 * item that contains it; a loop expression (or, for a repeating output element without one, the
 * outermost repeating input element its expressions use) gives one output element per item; a
 * condition false skips the element; a leaf's value expression gives its value.
 */
public class MapEvaluator
{
    protected final MapExecutionContextInternal _ec;
    protected final ExecutionStatusInternal     _status;
    protected final DataNode                    _input;
    protected final Map<ElemNode, ElemInfo>     _inInfos  = new IdentityHashMap<>();
    protected final Map<ElemNode, ElemInfo>     _outInfos = new IdentityHashMap<>();
    /** Loop items, innermost first, and the position of each. */
    protected final Deque<Object>               _items    = new ArrayDeque<>();
    protected final Deque<Integer>              _indexes  = new ArrayDeque<>();
    protected final Deque<BaseNode>             _current  = new ArrayDeque<>();
    /** The calling context (null: the map) of each user function call evaluated. */
    protected final Map<ExprNode, ExprNode>     _callers  = new IdentityHashMap<>();
    protected final Functions                   _functions = new Functions(this);

    public MapEvaluator(MapExecutionContextInternal ec, DataNode input, ElemInfo outRoot)
    {
        _ec = ec;
        _status = ec.getExecutionStatusInternal();
        _input = input;
        if (input != null)
            index(input._info, _inInfos);
        index(outRoot, _outInfos);
    }

    private static void index(ElemInfo info, Map<ElemNode, ElemInfo> map)
    {
        if (info == null)
            return;
        if (info._node instanceof ElemNode)
            map.putIfAbsent((ElemNode)info._node, info);
        for (ElemInfo c : info._children)
            index(c, map);
    }

    public MapExecutionContextInternal getContext()
    {
        return _ec;
    }

    /** The 1-based position in the loop level levels out from the innermost (0), or 0. */
    public int getIndex(int level)
    {
        int i = 0;
        for (Integer x : _indexes)
        {
            if (i++ == level)
                return x;
        }
        return 0;
    }

    /** Builds the output document of the output map element root. */
    public DataNode evaluate(MapElemNode root)
    {
        ElemInfo info = _outInfos.get(root.getElemNode());
        if (info == null)
            return null;
        List<DataNode> l = new ArrayList<>();
        produce(root, info, l, true);
        if (info._parent != null && info._parent._node == null)
        {
            // a table: the rows made of the repeating root
            DataNode table = new DataNode(info._parent, null);
            l.forEach(table::add);
            return table;
        }
        return l.isEmpty() ? new DataNode(info, null) : l.get(0);
    }

    protected boolean hasExprs(MapElemNode me)
    {
        for (int s : new int[] { ExprHolderNode.EXPR_LOOP, ExprHolderNode.EXPR_CONDITION, ExprHolderNode.EXPR_VALUE })
        {
            if (me.getExpr(s) != null)
                return true;
        }
        for (MapElemNode c : me.getMapElemChildren())
        {
            if (hasExprs(c))
                return true;
        }
        return false;
    }

    /** Adds to out the instances of the output element me. */
    protected void produce(MapElemNode me, ElemInfo info, List<DataNode> out, boolean root)
    {
        if (!root && !hasExprs(me))
            return;
        List<Object> items = null;
        ExprNode loop = me.getExpr(ExprHolderNode.EXPR_LOOP);
        if (loop != null)
            items = asList(eval(loop, me));
        else if (info.isRepeating())
        {
            ElemInfo auto = autoLoop(me);
            if (auto != null)
                items = new ArrayList<>(select(auto));
        }
        if (items == null)
        {
            instance(me, info, out, root);
            return;
        }
        int max = _ec.getMaxIterCount();
        int n = 0;
        for (Object item : items)
        {
            if (max > 0 && n >= max)
                break;
            _items.push(item);
            _indexes.push(++n);
            try
            {
                instance(me, info, out, root);
            }
            finally
            {
                _items.pop();
                _indexes.pop();
            }
        }
    }

    protected void instance(MapElemNode me, ElemInfo info, List<DataNode> out, boolean root)
    {
        ExprNode cond = me.getExpr(ExprHolderNode.EXPR_CONDITION);
        if (cond != null && !Functions.truth(eval(cond, me)))
            return;
        DataNode node = new DataNode(info, null);
        ExprNode value = me.getExpr(ExprHolderNode.EXPR_VALUE);
        if (value != null)
        {
            node._value = str(eval(value, me));
            if (node._value == null && me.getChildCount() == 0)
                return;
        }
        for (MapElemNode c : me.getMapElemChildren())
        {
            ElemInfo ci = _outInfos.get(c.getElemNode());
            if (ci == null)
                continue;
            List<DataNode> kids = new ArrayList<>();
            produce(c, ci, kids, false);
            for (DataNode k : kids)
                node.add(k);
        }
        if (!root && node._value == null && node._children.isEmpty() && !info.isLeaf() && info._minOccurs == 0)
            return;
        out.add(node);
    }

    /**
     * The outermost repeating input element, not yet looped over, that the expressions of me and
     * its children refer to.
     */
    protected ElemInfo autoLoop(MapElemNode me)
    {
        List<ElemInfo> refs = new ArrayList<>();
        collectRefs(me, refs);
        ElemInfo best = null;
        int bestDepth = Integer.MAX_VALUE;
        for (ElemInfo target : refs)
        {
            List<ElemInfo> path = path(target);
            int from = boundIndex(path) + 1;
            for (int i = from; i < path.size(); i++)
            {
                if (path.get(i).isRepeating())
                {
                    if (i < bestDepth)
                    {
                        best = path.get(i);
                        bestDepth = i;
                    }
                    break;
                }
            }
        }
        return best;
    }

    private void collectRefs(MapElemNode me, List<ElemInfo> refs)
    {
        for (int s : new int[] { ExprHolderNode.EXPR_CONDITION, ExprHolderNode.EXPR_VALUE })
            collectRefs(me.getExpr(s), refs);
        for (MapElemNode c : me.getMapElemChildren())
        {
            if (c.getExpr(ExprHolderNode.EXPR_LOOP) == null)
                collectRefs(c, refs);
        }
    }

    private void collectRefs(BaseNode e, List<ElemInfo> refs)
    {
        if (e == null)
            return;
        if (e instanceof ExprRefCommonNode)
        {
            ExprHolderNode t = ((ExprRefCommonNode)e).getReferencedNode();
            if (t instanceof MapElemNode && ((MapElemNode)t).isInput())
            {
                ElemInfo info = _inInfos.get(((MapElemNode)t).getElemNode());
                if (info != null)
                    refs.add(info);
            }
            return;
        }
        for (int i = 0; i < e.getChildCount(); i++)
            collectRefs(e.getChildAt(i), refs);
    }

    private static List<ElemInfo> path(ElemInfo target)
    {
        List<ElemInfo> path = new ArrayList<>();
        for (ElemInfo i = target; i != null; i = i._parent)
            path.add(0, i);
        return path;
    }

    /**
     * The innermost loop item, or its nearest ancestor, whose element is on path (a row looping over
     * order/line/note binds order/line/price to the note's own line); null if none.
     */
    private DataNode boundNode(List<ElemInfo> path)
    {
        for (Object item : _items)
        {
            for (DataNode n = item instanceof DataNode ? (DataNode)item : null; n != null; n = n._parent)
            {
                if (path.contains(n._info))
                    return n;
            }
        }
        return null;
    }

    /** The index in path of the element of boundNode(path), -1 if none. */
    private int boundIndex(List<ElemInfo> path)
    {
        DataNode n = boundNode(path);
        return n == null ? -1 : path.indexOf(n._info);
    }

    /** The occurrences of an input element in the current context. */
    public List<DataNode> select(ElemInfo target)
    {
        if (_input == null || target == null)
            return Collections.emptyList();
        List<ElemInfo> path = path(target);
        if (path.get(0) != _input._info)
            return Collections.emptyList();
        DataNode bound = boundNode(path);
        List<DataNode> nodes = new ArrayList<>();
        nodes.add(bound != null ? bound : _input);
        for (int i = (bound != null ? path.indexOf(bound._info) : 0) + 1; i < path.size(); i++)
        {
            List<DataNode> next = new ArrayList<>();
            for (DataNode n : nodes)
                next.addAll(n.getChildren(path.get(i)));
            nodes = next;
        }
        return nodes;
    }

    /** Evaluates an expression of holder. */
    public Object eval(ExprNode e, BaseNode holder)
    {
        _current.push(holder);
        try
        {
            return eval(e, (ExprNode)null);
        }
        finally
        {
            _current.pop();
        }
    }

    /** Evaluates an expression node; userFuncExpr resolves the parameters of a user function. */
    public Object eval(ExprNode e, ExprNode userFuncExpr)
    {
        if (e == null)
            return null;
        if (e instanceof ExprRefCommonNode)
            return resolve((ExprRefCommonNode)e);
        switch (e.getTypeNumber())
        {
        case ExprNode.TYPE_ARG:
            if (e.getChildCount() == 1)
                return evalArgValue(e, 0, userFuncExpr);
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < e.getChildCount(); i++)
                l.add(evalArgValue(e, i, userFuncExpr));
            return l;
        case ExprNode.TYPE_CALL:
            try
            {
                return _functions.call(e, userFuncExpr);
            }
            catch (RuntimeException ex)
            {
                report(StatusItemImpl.CODE_FUNC_FAILED, ex, e.getFunc() != null ? e.getFunc().getPath() : e.getName());
                return null;
            }
        default:
            return null;
        }
    }

    /** Value i of arg; a parameter of the user function is the caller's argument, evaluated where the call is. */
    protected Object evalArgValue(ExprNode arg, int i, ExprNode userFuncExpr)
    {
        BaseNode v = arg.getArgValue(i, userFuncExpr);
        return eval((ExprNode)v, v == arg.getChildAt(i) ? userFuncExpr : _callers.get(userFuncExpr));
    }

    /** Evaluates the body of the user function that call calls; its parameters are call's arguments. */
    public Object evalUserFunc(ExprNode call, ExprNode userFuncExpr)
    {
        UserFuncNode f = FuncLibrary.findUserFunc(call.getRuntime(), call.getFunc().getName());
        if (f == null)
            throw new IllegalArgumentException("No user function " + call.getFunc().getName());
        _callers.put(call, userFuncExpr);
        return eval(f.getExpr(ExprHolderNode.EXPR_VALUE), call);
    }

    protected Object resolve(ExprRefCommonNode ref)
    {
        ExprHolderNode t = ref.getReferencedNode();
        if (t == null)
        {
            report(StatusItemImpl.CODE_FUNC_FAILED, null, "unresolved reference " + ref.getRefText());
            return null;
        }
        if (t instanceof MapElemNode && ((MapElemNode)t).isInput())
            return select(_inInfos.get(((MapElemNode)t).getElemNode()));
        // an output element or a user function: its value expression
        ExprNode v = t.getExpr(ExprHolderNode.EXPR_VALUE);
        return (v == null || v == ref.getRootExpr()) ? null : eval(v, t);
    }

    /** Adds a warning about the current element. */
    public StatusItemImpl report(int code, Throwable ex, String text)
    {
        StatusItemImpl item = _status.addItem(2, code, ex, 2);
        if (text != null)
            item.addDescription(4, null, text);
        if (!_current.isEmpty())
            item.addNode(_current.peek());
        return item;
    }

    /** The items of a value: a list's items, else the value alone (none for null). */
    public static List<Object> asList(Object v)
    {
        if (v == null)
            return new ArrayList<>();
        if (v instanceof List)
        {
            List<Object> l = new ArrayList<>();
            for (Object o : (List<?>)v)
            {
                if (o instanceof List)
                    l.addAll(asList(o));
                else if (o != null)
                    l.add(o);
            }
            return l;
        }
        List<Object> l = new ArrayList<>();
        l.add(v);
        return l;
    }

    /** The text of a value: a node's text, the first item of a list, null for nothing. */
    public static String str(Object v)
    {
        if (v == null)
            return null;
        if (v instanceof DataNode)
            return ((DataNode)v).getText();
        if (v instanceof List)
        {
            List<Object> l = asList(v);
            return l.isEmpty() ? null : str(l.get(0));
        }
        if (v instanceof java.math.BigDecimal)
            return ((java.math.BigDecimal)v).stripTrailingZeros().toPlainString();
        return v.toString();
    }
}
