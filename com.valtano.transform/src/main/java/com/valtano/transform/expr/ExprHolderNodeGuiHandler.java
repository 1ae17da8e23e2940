/*
 * GUI handler for nodes that hold expressions. It adds two commands, paste expressions and map to
 * constant, plus an action that removes expression children. globalInit binds the command
 * handlers, and resetAllCommands switches both commands off. Per-node initialisation and paste
 * setup switch them back on when the current node qualifies. The popup-building methods add only
 * the commands that are enabled when the popup is built.
 */
package com.valtano.transform.expr;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.PasteException;
import com.valtano.gui.AppPartActions;
import com.valtano.gui.BaseTypeNodeGuiHandler;
import com.valtano.gui.DynamicHandler;
import com.valtano.gui.GuiAppEditor;
import com.valtano.gui.GuiTree;

import java.util.List;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.Action;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generalized handling for Expression holder gui handlers
 */
public class ExprHolderNodeGuiHandler
    extends BaseTypeNodeGuiHandler
{

  private static final Logger _log = LoggerFactory.getLogger(ExprHolderNodeGuiHandler.class);

  /**
   * Command ids used both to bind handlers in globalInit and to fetch the popup contribution items
   * from the editor.
   */
  public static final String  ID_COMMAND_PASTEEXPRS       = "com.valtano.transform.pasteexprs";
  public static final String  ID_COMMAND_MAPTOCONST       = "com.valtano.transform.maptoconst";

  // The object that handles removal of all of the expression children
  protected Action            _removeExprsAction;

  public ExprHolderNodeGuiHandler(BaseTypeNode typeNode)
  {
    super(typeNode);
  }

  public void globalInit(final AppPartActions partActions)
  {
    // Each handler finds its target when it runs: first the current node, then the current tree's
    // paste node. If neither exists, it does nothing; a target that is not an ExprHolderNode fails
    // the cast.
    Command command = getCommand(ID_COMMAND_PASTEEXPRS);
    DynamicHandler h;
    h = new DynamicHandler()
    {
      @Override
      public Object execute(ExecutionEvent event)
          throws ExecutionException
      {
        // For now, I'm assuming that if we are pasting, it's onto
        // a single node
        ExprHolderNode node = (ExprHolderNode)partActions.getCurrentNode();

        // If it wasn't specified this way, use the editor way
        if (node == null)
          node = (ExprHolderNode)(partActions.getCurrentTree().getTreePasteNode());

        if (node == null)
          return null;

        // a refused paste (e.g. on an input element) is told to the user, as for Paste
        try
        {
          node.uiPasteExprs(partActions.getCurrentTree());
        }
        catch (PasteException e)
        {
          if (!e.isShowUser())
            throw e;
          getEditor().showError(e.getMessage());
        }
        return null;
      }
    };
    setCommandHandler(command, h);

    // map to const
    command = getCommand(ID_COMMAND_MAPTOCONST);
    // Same target lookup as the paste handler, but the node is asked to map to a constant.
    h = new DynamicHandler()
    {
      @Override
      public Object execute(ExecutionEvent event)
          throws ExecutionException
      {
        // For now, I'm assuming that if we are doing this, it's onto
        // a single node
        ExprHolderNode node = (ExprHolderNode)partActions.getCurrentNode();

        // If it wasn't specified this way, use the editor way
        if (node == null)
          node = (ExprHolderNode)(partActions.getCurrentTree().getTreePasteNode());

        if (node == null)
          return null;

        node.uiMapToConst(partActions.getCurrentTree());
        return null;
      }
    };
    setCommandHandler(command, h);
  }

  @Override
  protected void resetAllCommands()
  {
    super.resetAllCommands();
    // Both commands start disabled here; nodeInitSubclass and setupBothPasteActions enable them
    // only when the node qualifies.
    setCommandEnabled(ID_COMMAND_PASTEEXPRS, false);
    setCommandEnabled(ID_COMMAND_MAPTOCONST, false);
  }

  protected String getRemoveExprsName()
  {
    return GuiMessages.ExprHolderNodeGuiHandler_RemoveExprs;
  }

  @Override
  protected void nodeInitSubclass(AppPartActions partActions, BaseNode node, GuiTree tree,
      boolean multiSelect)
  {
    super.nodeInitSubclass(partActions, node, tree, multiSelect);

    // Initialize the action that removes the expression children
    if (_removeExprsAction == null)
    {
      // Built only on the first call and then reused for every node. Its run method reads the
      // current node when invoked and passes all currently selected nodes, using the partActions
      // from that first call.
      _removeExprsAction = new Action(getRemoveExprsName())
      {
        @Override
        public void run()
        {
          ((ExprHolderNode)getCurrentNode()).uiRemoveExprsWithChildren(partActions
              .getCurrentNodes());
        }
      };
    }

    // The node is cast, so this handler must only receive ExprHolderNode instances.
    if (isMapToConstEnabled((ExprHolderNode)node))
      setCommandEnabled(ID_COMMAND_MAPTOCONST, true);
  }

  protected boolean isMapToConstEnabled(ExprHolderNode node)
  {
    // Map to constant is offered only when the node has no expression at index 6; a null node
    // never enables it.
    if (node != null && node.getExpr(6) == null)
    {
      return true;
    }
    return false;
  }

  @Override
  protected void setupBothPasteActions(BaseNode node, GuiTree tree, List<BaseNode> sources)
  {
    super.setupBothPasteActions(node, tree, sources);

    // Paste expressions follows the generic canPaste decision for these sources on this node and
    // tree.
    if (canPaste(node, tree, sources))
      setCommandEnabled(ID_COMMAND_PASTEEXPRS, true);
  }

  @Override
  protected void initPopupSaveDelete()
  {
    GuiAppEditor editor = getEditor();
    ExprHolderNode exprHolder = (ExprHolderNode)getCurrentNode();

    // Both items go into the additions group before super adds its own entries. Map to constant
    // appears only if it was enabled earlier, and the remove action only if the holder allows
    // removal.
    if (isCommandEnabled(ID_COMMAND_MAPTOCONST))
      _popup.appendToGroup("additions", editor.getContributionItem(ID_COMMAND_MAPTOCONST));

    if (exprHolder != null && exprHolder.isRemoveExprAllowed())
      _popup.appendToGroup("additions", _removeExprsAction);

    super.initPopupSaveDelete();
  }

  @Override
  protected void initPopupTop()
  {
    super.initPopupTop();
  }

  @Override
  protected void initPopupCcp()
  {
    super.initPopupCcp();

    GuiAppEditor editor = getEditor();
    if (isCommandEnabled(ID_COMMAND_PASTEEXPRS))
    {
      // Placed right after the standard paste entry in the edit group, once super has built its
      // part of the menu.
      insertAfter(_popup, null,
          "org.eclipse.ui.PasteAction", "group.edit", editor
              .getContributionItem(ID_COMMAND_PASTEEXPRS));
    }
  }

  /**
   * Null until nodeInitSubclass has run once.
   */
  public Action getRemoveExprsAction()
  {
    return _removeExprsAction;
  }

}
