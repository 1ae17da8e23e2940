/*
 * Defines the contract shared by main editor objects. It combines an editor part with selection
 * providing and node-select listening, and adds access to the main node, current rep, document
 * viewer and undo context. It also covers validation state and automatic-validation results, the
 * expression tabs, and non-expression refresh. Constants declared in an interface are implicitly
 * public static final.
 */
package com.valtano.transform.editor;

import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.IBaseTree;
import com.valtano.base.NodeSelectListener;
import com.valtano.transform.rep.delimited.DelimitedRepNode;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.struct.RepNode;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IEditorPart;

/**
 * Interface for major editor objects like maps, structs, programs etc.
 */
public interface EditorMainObject extends IEditorPart, TransformPart,
  ISelectionProvider, NodeSelectListener
{
  /**
   * Named true values for boolean arguments such as refreshExprs.
   */
  public boolean  NEW_EXPR_HOLDER                         = true;
  public boolean  REFRESH_EXPRS                           = true;
  /**
   * Arguments for refreshNonExpr. NON_EXPR_ALL is 3, which is the bitwise OR of NON_EXPR_DOC and
   * NON_EXPR_TEST_CASE.
   */
  public int      NON_EXPR_DOC                            = 1;
  public int      NON_EXPR_TEST_CASE                      = 2;
  public int      NON_EXPR_ALL                            = 3;

  public Object getAdapter(Class adapter);

  public Editor getEditor();

  public void updateModificationStamp();

  public IUndoContext getUndoContext();

  @Override
  public ISelection getSelection();

  public void setSelection(ISelection selection);

  public EditorTestDocViewer getDocViewer();

  public Class getExpectedClass();

  public RepNode getCurrentRep();

  public void reloadEditor(Editor editor, BaseMainNode main, IFile file);

  public void resourceMoved(BaseMainNode main, IFile file);

  public BaseMainNode getMainNode();

  public void setMainNode(BaseMainNode node);

  public BaseNode getCurrentSelectedTopNode();

  public void setNeedsValidation(boolean validation);

  public boolean isNeedsValidation();

  /**
   * May return null. The struct status line then adds no Show Rules button.
   */
  public DelimitedRepNode getDelimitedRepNode();

  public void setDelimitedRepNode(DelimitedRepNode newDelimNode);

  public BaseNode getSelectedNode();

  public BaseNode getUserSelectedNode();

  public IBaseTree getSelectedTree();

  public void selectDocTab();

  public void refreshDoc();

  public String getHelpContext();

  public void fireDirtyChanged();

  public void dirtyStateChanged();

  /**
   * Set the results for automatic validation
   */
  public void setAutoResults(ExecutionStatusInternal results);

  /**
   * Get the results for automatic validation
   */
  public ExecutionStatusInternal getAutoResults();

  public void setIgnoreUserSelect(boolean val);

  public void partActivated();

  public void partDeactivated();

  public void refresh();

  public void refreshAllExprs(boolean refreshExprs);

  public IBaseTree getTree(int exprType);

  public void refreshExprHolder(boolean refreshExprs, boolean useCurrent);

  public void saveCurrentExpr();

  public void selectExprByType(int operation);

  public void setCurrentSelectedTopNode(BaseNode currentTopNode);

  public void setExprDisplayMode(boolean logical);

  public void validateExpr();

  public int getExprTabIndex(int operation);

  public String getExprText(int operation);

  public void setExprText(int operation, String text);

  public void refreshNonExpr(int nonExprType);

  public void updateGui();

}
