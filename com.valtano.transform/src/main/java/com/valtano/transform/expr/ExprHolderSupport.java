package com.valtano.transform.expr;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseNodeImpl;
import com.valtano.base.PasteException;
import com.valtano.base.TreeAction;
import com.valtano.base.TreeActionComposite;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.func.FuncLibrary;

/**
 * The expression slots of one ExprHolderNode. A slot read from a file is kept as text and parsed
 * on first use, because references can only be resolved once the holder is in its tree.
 */
public class ExprHolderSupport
{
    public static final String EXPR = "expr";
    public static final String SLOT = "slot";

    protected final ExprHolderNode _holder;
    protected final ExprNode[]     _exprs;
    protected final String[]       _texts;

    public ExprHolderSupport(ExprHolderNode holder)
    {
        _holder = holder;
        _exprs = new ExprNode[ExprHolderNode.EXPR_NAMES.length];
        _texts = new String[_exprs.length];
    }

    public ExprNode getExpr(int index)
    {
        if (index < 0 || index >= _exprs.length)
            return null;
        if (_exprs[index] == null && _texts[index] != null) {
            try {
                put(index, ExprText.parse(_holder, _texts[index]));
            }
            catch (ExprParseException e) {
                // kept as text: getText still gives it back and it is saved unchanged
                return null;
            }
        }
        return _exprs[index];
    }

    /** The text of the slot, also for one not parsed yet; null when empty. */
    public String getText(int index)
    {
        if (_exprs[index] != null)
            return _exprs[index].exportAsExpression(null);
        return _texts[index];
    }

    /** Puts expr in the slot without recording an action. */
    public void put(int index, ExprNode expr)
    {
        if (_exprs[index] != null)
            _exprs[index].setHolder(null, -1);
        _exprs[index] = expr;
        _texts[index] = null;
        if (expr != null)
            expr.setHolder(_holder, index);
    }

    /** Sets the slot as an undoable edit, added to action or done alone when action is null. */
    public void setExpr(int index, ExprNode expr, TreeActionComposite action)
    {
        setExpr(index, expr, action, false);
    }

    /** As above; with clear, a slot holding only text that does not parse is emptied too. */
    public void setExpr(int index, ExprNode expr, TreeActionComposite action, boolean clear)
    {
        ExprNode old = getExpr(index);
        String oldText = _texts[index];
        if (old == expr && (oldText == null || !clear))
            return;
        TreeAction a = new TreeAction("Set " + _holder.getExprDisplayNames()[index], _holder) {
            boolean _undone;

            protected void doIt()
            {
                put(index, expr);
                changed();
                if (_undone)
                    refreshShown();
            }

            protected void undoIt()
            {
                put(index, old);
                _texts[index] = oldText;
                changed();
                _undone = true;
                refreshShown();
            }
        };
        if (action != null)
            action.add(a);
        a.doAction();
    }

    /** After an undo or redo, or an edit made from a menu, the editor's expression panel shows the holder's slots. */
    public void refreshShown()
    {
        if (_holder.getRuntime() != null && _holder.getRuntime().getEditor() instanceof Editor)
            ((Editor)_holder.getRuntime().getEditor()).refreshEditorSelectedNode(_holder);
    }

    protected void changed()
    {
        _holder.modified(0);
        _holder.treeCellModified();
    }

    public boolean hasExpr(int index)
    {
        return _exprs[index] != null || _texts[index] != null;
    }

    /** True when holder (or, with children, a descendant holder) has any expression. */
    public boolean hasAnyExpr(BaseNode node, boolean children)
    {
        if (node instanceof ExprHolderNode) {
            ExprHolderSupport s = ((ExprHolderNode)node).getExprSupport();
            for (int i = 0; i < _exprs.length; i++) {
                if (s.hasExpr(i))
                    return true;
            }
        }
        if (children) {
            for (int i = 0; i < node.getChildCount(); i++) {
                if (hasAnyExpr(node.getChildAt(i), true))
                    return true;
            }
        }
        return false;
    }

    public void uiPasteExprs(ExprHolderNode target)
    {
        BaseNode clip = BaseNodeImpl.getClipboard();
        if (!(clip instanceof ExprHolderNode))
            throw new PasteException("The clipboard holds no expressions");
        ExprHolderSupport src = ((ExprHolderNode)clip).getExprSupport();
        TreeActionComposite action = new TreeActionComposite("Paste expressions", _holder.getEditor());
        for (int i = 0; i < _exprs.length; i++) {
            String text = src.getText(i);
            if (text == null)
                continue;
            try {
                setExpr(i, ExprText.parse(target, text), action);
            }
            catch (ExprParseException e) {
                throw new PasteException(e.getMessage());
            }
        }
        action.doAction();
        refreshShown();
    }

    public void uiMapToConst(ExprHolderNode target)
    {
        ExprNode expr = ExprNode.createCall(target, FuncLibrary.find(_holder.getRuntime(), "General/Constant"));
        expr.getFunc().setProperty("value", "");
        setExpr(ExprHolderNode.EXPR_VALUE, expr, null);
        refreshShown();
    }

    /** Empties slot index (-1: every slot) of the nodes and their descendants, as one edit. */
    public void uiRemoveExprs(List<?> nodes, int index)
    {
        TreeActionComposite action = new TreeActionComposite("Remove expressions", _holder.getEditor());
        for (Object n : nodes)
            removeExprs((BaseNode)n, index, action);
        action.doAction();
        refreshShown();
    }

    protected void removeExprs(BaseNode node, int index, TreeActionComposite action)
    {
        if (node instanceof ExprHolderNode) {
            ExprHolderNode h = (ExprHolderNode)node;
            for (int i = 0; i < _exprs.length; i++) {
                if ((index < 0 || index == i) && h.getExprSupport().hasExpr(i))
                    h.getExprSupport().setExpr(i, null, action, true);
            }
        }
        for (int i = 0; i < node.getChildCount(); i++)
            removeExprs(node.getChildAt(i), index, action);
    }

    /** Adds one {@code <expr slot="i">text</expr>} element per filled slot. */
    public void writeXml(Element el)
    {
        for (int i = 0; i < _exprs.length; i++) {
            String text = getText(i);
            if (text != null) {
                Element e = el.getOwnerDocument().createElement(EXPR);
                e.setAttribute(SLOT, Integer.toString(i));
                e.setTextContent(text);
                el.appendChild(e);
            }
        }
    }

    public void readXml(Element el)
    {
        for (Node c = el.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element && EXPR.equals(c.getNodeName())) {
                int i = Integer.parseInt(((Element)c).getAttribute(SLOT));
                _exprs[i] = null;
                _texts[i] = c.getTextContent();
            }
        }
    }
}
