/*
 * Form for an expression that only refers to a common node; its empty setupPanel means no main
 * panel content is built, including any function form.
 */
package com.valtano.transform.expr;

import com.valtano.gui.Form;

/**
 * Form for an expression that refers to a common node.
 * 
 */
public class ExprRefCommonNodeForm
    extends ExprNodeForm
    implements Form
{
  @Override
  public void setupPanel()
  {
    // We do not need any of the panels for the expression
    // that just refers to the common node.
    return;
  }
}
