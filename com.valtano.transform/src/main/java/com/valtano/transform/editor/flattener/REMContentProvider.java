/*
 * Feeds a JFace tree viewer from a repeatable element model: the model input yields its single
 * root node, and each node supplies its own children, parent and child flag. Each method casts its
 * argument without checks, so the input must be the model and every element one of its nodes.
 */
package com.valtano.transform.editor.flattener;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.talend.transform.avro.flattener.model.REMNode;
import org.talend.transform.avro.flattener.model.RepeatableElementModel;

public class REMContentProvider implements ITreeContentProvider
{

  @Override
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
  {
    // Nothing to do
  }

  @Override
  public Object[] getElements(Object inputElement)
  {
    RepeatableElementModel model = (RepeatableElementModel) inputElement;
    return new Object[] {model.getRoot()};
  }

  @Override
  public Object[] getChildren(Object parentElement)
  {
    REMNode node = (REMNode) parentElement;

    // The array is sized from getChildrenSize and filled by index, keeping the node's child order.
    Object[] children = new Object[node.getChildrenSize()];
    for (int i = 0; i < node.getChildrenSize(); i++)
    {
      children[i] = node.getChild(i);
    }

    return children;
  }

  @Override
  public Object getParent(Object element)
  {
    return ((REMNode) element).getParent();
  }

  @Override
  public boolean hasChildren(Object element)
  {
    return ((REMNode) element).hasChildren();
  }

  @Override
  public void dispose()
  {
    // Nothing to do
  }

}
