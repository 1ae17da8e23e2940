/*
 * Form for an expression node that hands most of its work to the form of the node's function, if
 * there is one. The function form is fetched lazily by isUseScrollPanel or setupPanel and then
 * cached. Once it exists, setBeanValueModel, setupAdvancedPanel, attachMessageWrapper, commit and
 * cancel also forward to it. Calls made before it is cached reach only this form.
 */
package com.valtano.transform.expr;

import com.valtano.base.BaseNode;
import com.valtano.gui.AbstractForm;
import com.valtano.gui.Form;
import com.valtano.gui.IDialogMessage;
import com.valtano.transform.func.FuncNode;

import org.eclipse.swt.widgets.Composite;

/**
 * Form for an expression.
 */
public class ExprNodeForm
    extends AbstractForm
    implements Form
{

  // This is present if we have a corresponding function
  AbstractForm _funcForm;

  @Override
  public boolean isUseScrollPanel()
  {
    ExprNode exprNode = (ExprNode)_baseNode;
    FuncNode funcNode = exprNode.getFunc();

    if (funcNode != null)
    {
      // Fetched only once; when the form is later bound to another node, setBeanValueModel rebinds
      // this cached form to the new node's function.
      if (_funcForm == null)
        _funcForm = (AbstractForm)funcNode.getForm();

      if (_funcForm != null)
        return _funcForm.isUseScrollPanel();
    }
    return super.isUseScrollPanel();
  }

  @Override
  public void setBeanValueModel(BaseNode baseNode)
  {
    super.setBeanValueModel(baseNode);

    // Points the cached function form at the new expression's function, so it edits that function
    // and not the previous one.
    if (_funcForm != null)
    {
      FuncNode funcNode = ((ExprNode)baseNode).getFunc();
      _funcForm.setBeanValueModel(funcNode);
      _funcForm.setObject(funcNode);
    }
  }

  @Override
  public void setupPanel()
  {
    ExprNode exprNode = (ExprNode)_baseNode;
    FuncNode funcNode = exprNode.getFunc();

    if (funcNode != null)
    {
      if (_funcForm == null)
        _funcForm = (AbstractForm)funcNode.getForm();

      if (_funcForm != null)
      {
        // Property changes in the function form are reported against the expression node, and the
        // function form draws into this form's current panel and message wrapper.
        _funcForm.setPropertyChangeAction(getPropertyChangeAction());
        _funcForm.setPropertyChangeNode(_baseNode);
        _funcForm.setCurrentPanel(_currentlyPopulatingPanel);
        _funcForm.setCurrentMessageWrapper(_messageWrapper);
        _funcForm.setOnlyObject(funcNode);
        _funcForm.setupPanel();

        // The help topic
        _helpContext = funcNode.getHelpId();
      }

    }
  }

  @Override
  public void setupAdvancedPanel()
  {
    ExprNode exprNode = (ExprNode)_baseNode;
    FuncNode funcNode = exprNode.getFunc();

    // The separator and the function's advanced properties appear when there is no function or
    // when the function shows its handle property.
    if (funcNode == null || funcNode.showHandleProperty())
    {
      addSeparator();

      if (_funcForm != null)
      {
        // The function form's panel is switched to the advanced panel only for this call and then
        // restored, so its later drawing goes back to the main panel.
        Composite savePanel = _currentlyPopulatingPanel;
        _funcForm.setCurrentPanel(_advancedProps);
        _funcForm.setupAdvancedPanel();
        _funcForm.setCurrentPanel(savePanel);
      }
    }
  }

  @Override
  public void attachMessageWrapper(IDialogMessage msgWrapper)
  {
    super.attachMessageWrapper(msgWrapper);
    if (_funcForm != null)
      _funcForm.attachMessageWrapper(msgWrapper);
  }

  @Override
  public void commit()
  {
    super.commit();
    if (_funcForm != null)
      _funcForm.commit();
    // Flags the expression node as modified only after both forms have committed.
    _baseNode.modified(0);
  }

  @Override
  public void cancel()
  {
    super.cancel();
    if (_funcForm != null)
      _funcForm.cancel();
  }

  public Form getFuncForm()
  {
    return _funcForm;
  }
}
