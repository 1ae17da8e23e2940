package com.valtano.transform.expr;

import java.util.List;

import com.valtano.base.BaseNode;
import com.valtano.base.IBaseTree;
import com.valtano.base.TreeActionComposite;
import com.valtano.transform.IsInput;

/**
 * A node with named expression slots (map elements, structure elements, user functions). Each slot
 * holds an ExprNode tree, also readable and writable as text. The slots live in the node's
 * ExprHolderSupport; the default methods delegate to it.
 */
public interface ExprHolderNode extends BaseNode, IsInput
{
    /** Slot of the loop expression of a repeating element. */
    int EXPR_LOOP      = 0;
    /** Slot of the condition deciding whether the element is produced. */
    int EXPR_CONDITION = 1;
    /** Slot of the value expression. */
    int EXPR_VALUE     = 6;

    String[] EXPR_NAMES = { "loop", "condition", "sort", "group", "before", "after", "value" };

    String[] EXPR_DISPLAY_NAMES = { "Loop", "Condition", "Sort", "Group", "Before", "After", "Value" };

    String[] EXPR_DESCRIPTIONS = { "What the element repeats over", "When the element is produced",
        "The order of the repetitions", "What the repetitions are grouped by", "Done before the element",
        "Done after the element", "The value of the element" };

    ExprHolderSupport getExprSupport();

    default String[] getExprNames()
    {
        return EXPR_NAMES;
    }

    default String[] getExprDisplayNames()
    {
        return EXPR_DISPLAY_NAMES;
    }

    /** One tooltip per slot, parallel to getExprDisplayNames. */
    default String[] getExprDisplayDescriptions()
    {
        return EXPR_DESCRIPTIONS;
    }

    /** True when the slot is offered in the expression tabs of the editor. */
    default boolean isExprAllowedForUi(int index)
    {
        return index == EXPR_VALUE;
    }

    /** The preference of the slot's tab when none holds an expression (highest wins). */
    default int getExprWeight(int index)
    {
        return index == EXPR_VALUE ? 10 : index;
    }

    default ExprNode getExpr(int index)
    {
        return getExprSupport().getExpr(index);
    }

    /** Sets the slot as an undoable edit (null empties it). */
    default void setExpr(int index, ExprNode expr)
    {
        getExprSupport().setExpr(index, expr, null);
    }

    default String getExprText(int index)
    {
        getExpr(index);
        String text = getExprSupport().getText(index);
        return text == null ? "" : text;
    }

    /** Parses text into the slot; on a parse error the slot is left as it was. */
    default void setExprText(int index, String text) throws ExprParseException
    {
        // the text shown unchanged (e.g. saved again when the editor loses the focus) is no edit
        if ((text == null ? "" : text).equals(getExprText(index)))
            return;
        if (text == null)
            getExprSupport().setExpr(index, null, null, true);
        else
            setExpr(index, ExprText.parse(this, text));
    }

    /** True on the input side of a map. */
    default boolean isInput()
    {
        return false;
    }

    default boolean isRemoveExprAllowed()
    {
        return getExprSupport().hasAnyExpr(this, true);
    }

    /** The holder that a reference text ("in:Root/a", "Root/a") names, or null. */
    default ExprHolderNode findRefTarget(String refText)
    {
        BaseNode root = getMainNode() == null ? null : getMainNode().getMainNodeRoot();
        BaseNode n = root == null ? null : root.findChildByPath(refText);
        return n instanceof ExprHolderNode ? (ExprHolderNode)n : null;
    }

    /** The text by which expressions refer to this holder. */
    default String getRefText()
    {
        return getIdentifyingPath();
    }

    /** The node type of expressions referring to this holder. */
    default int getRefExprType()
    {
        return 232;
    }

    /** Pastes the expressions of the clipboard node (an expression holder) into this holder. */
    default void uiPasteExprs(IBaseTree tree)
    {
        getExprSupport().uiPasteExprs(this);
    }

    /** Sets the value slot to an empty constant. */
    default void uiMapToConst(IBaseTree tree)
    {
        getExprSupport().uiMapToConst(this);
    }

    default void uiRemoveExprsWithChildren(List<?> nodes)
    {
        getExprSupport().uiRemoveExprs(nodes, -1);
    }

    /** Removes the expressions of slot index (-1: all) from the nodes and their descendants. */
    default void uiRemoveExprsWithChildren(List<?> nodes, int index)
    {
        getExprSupport().uiRemoveExprs(nodes, index);
    }

    /** Adds to action the undoable setting of slot index to expr. */
    default void setExpr(int index, ExprNode expr, TreeActionComposite action)
    {
        getExprSupport().setExpr(index, expr, action);
    }
}
