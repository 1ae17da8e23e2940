/*
 * Supplies tree children for ElemNodes. When a node's struct node shows only visible elements,
 * only the visible children are returned. Both queries run with GUI updates suppressed, and
 * getChildren also runs inside a cond-validate-allow section. Objects that are not ElemNodes go
 * straight to the superclass.
 */
package com.valtano.transform.struct;

import com.valtano.base.AppEditor;
import com.valtano.gui.LabelAndContentProviderImpl;
import com.valtano.transform.editor.Editor;
import com.valtano.util.Util;

public class ElemLabelAndContentProvider extends LabelAndContentProviderImpl
{

  /**
   * Get the contents of an element. If the struct node shows only visible elements, only the visible children are
   * returned.
   */
  @Override
  public Object[] getChildren(Object node)
  {
    if (node instanceof ElemNode)
    {
      ElemNode elemNode = (ElemNode)node;
      AppEditor editor = elemNode.getEditor();
      try
      {
        // The begin and end calls are paired in the finally block at the same level 2, so
        // suppression and the cond-validate-allow section end even on the early return.
        editor.suppressGuiUpdateBegin(2);

        ElemNode.startCondValidateAllow();

        // Only the visible elems
        if (elemNode.getStructNode() != null && elemNode.getStructNode().isShowOnlyVisibleElems())
        {
          Object[] retObjects = elemNode.getVisibleChildren().toArray();
          return retObjects;
        }
        else
        {
          return super.getChildren(node);
        }
      }
      catch (Exception ex)
      {
        // An exception is reported through Util.impossible. If that returns, the finally block
        // runs and the code falls through to the superclass result.
        Util.impossible(ex);
      }
      finally
      {
        ElemNode.endCondValidateAllow();
        editor.suppressGuiUpdateEnd(2);

      }
    }

    return super.getChildren(node);
  }

  @Override
  public boolean hasChildren(Object node)
  {
    // Takes the shared editor rather than a node's own, because the node may not be an ElemNode.
    AppEditor editor = Editor.getOrCreateEditor();

    try
    {
      editor.suppressGuiUpdateBegin(2);

      if (node instanceof ElemNode)
      {
        ElemNode elemNode = (ElemNode)node;

        // The read-only child count decides whether the node gets an expander; it is not filtered
        // for visible-only elements the way getChildren is.
        return (elemNode.getReadOnlyChildCount() > 0);
      }
      else
      {
        return super.hasChildren(node);
      }
    }
    finally
    {
      editor.suppressGuiUpdateEnd(2);
    }
  }
}
