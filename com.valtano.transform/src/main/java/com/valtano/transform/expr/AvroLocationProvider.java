package com.valtano.transform.expr;

/**
 * Gives the text that stands for a reference expression when an expression is exported; null
 * keeps the reference's own text.
 */
public interface AvroLocationProvider
{
    String getAvroLocation(ExprNode exprNode);
}
