/*
 * Adds a popup item to an expression that references a map element; the item selects that element
 * in the editor's input or output map tree.
 */
package com.valtano.transform.expr;

import com.valtano.base.BaseTypeNode;
import com.valtano.base.IBaseTree;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.map.MapElemNode;

import org.eclipse.jface.action.Action;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Node handling for Expression references to map trees
 */
public class ExprMapElemRefNodeGuiHandler
    extends ExprNodeGuiHandler
{

  private static final Logger _log = LoggerFactory.getLogger(ExprMapElemRefNodeGuiHandler.class);

  public ExprMapElemRefNodeGuiHandler(BaseTypeNode typeNode)
  {
    super(typeNode);
  }

  @Override
  protected void initPopupSubclass()
  {
    // The current node must be an ExprMapElemRefNode; a reference without a map element gets no
    // extra item.
    ExprMapElemRefNode refNode = (ExprMapElemRefNode)getCurrentNode();
    final MapElemNode mapElemNode = refNode.getMapElem();

    if (mapElemNode != null)
    {
      Action action = new Action(GuiMessages.ExprMapElemRefNodeGuiHandler_GoToMapElem)
      {
        @Override
        public void run()
        {
          Editor e = (Editor)_typeNode.getEditor();
          IBaseTree tree;

          // Input elements are shown in the map input tree and all others in the map output tree.
          if (mapElemNode.isInput())
            tree = e.getMapInputTree();
          else
            tree = e.getMapOutputTree();

          tree.userSelectNode(mapElemNode);
        }
      };

      // Added before super adds its own popup items.
      _popup.add(action);
    }

    super.initPopupSubclass();
  }

}
