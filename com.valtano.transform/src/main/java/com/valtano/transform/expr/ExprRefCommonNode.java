package com.valtano.transform.expr;

/**
 * An expression that refers to an expression holder (type 232; 231 for map elements) by its
 * reference text, resolved through the enclosing holder.
 */
public class ExprRefCommonNode extends ExprNode
{
    protected String _refText;

    public String getRefText()
    {
        return _refText;
    }

    public void setRefText(String refText)
    {
        _refText = refText;
    }

    /** The referenced holder, or null when it no longer exists. */
    public ExprHolderNode getReferencedNode()
    {
        ExprHolderNode h = getEnclosingNode();
        ExprHolderNode target = h == null || _refText == null ? null : h.findRefTarget(_refText);
        return target == null || target.isDeleted() ? null : target;
    }

    public String getName()
    {
        return _refText;
    }

    public int needsAttention()
    {
        return getReferencedNode() == null ? 1 : 0;
    }

    public String toString()
    {
        ExprHolderNode target = getReferencedNode();
        return target == null ? "{" + _refText + "}" : target.getIdentifyingPath();
    }
}
