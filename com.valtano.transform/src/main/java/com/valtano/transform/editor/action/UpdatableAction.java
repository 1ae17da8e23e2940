/*
 * Gives menu and tool items one way to refresh their state. Subclasses override getEnabledState
 * and getToolTipLabel. update applies both to the action, and updateActions runs update over every
 * such action in a contribution manager.
 */
package com.valtano.transform.editor.action;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * This simply allows the ability to update menu items and tool items
 */
public abstract class UpdatableAction
  extends Action
{
  /**
   * Update every updatable action contained in the given manager.
   */
  public static void updateActions(IContributionManager mgr)
  {
    IContributionItem[] items = mgr.getItems();
    for (IContributionItem item : items) {
      // Items that are not action items, and actions of other types, are skipped.
      if (item instanceof ActionContributionItem) {
        IAction action = ((ActionContributionItem)item).getAction();
        if (action instanceof UpdatableAction) {
          ((UpdatableAction)action).update();
        }
      }
    }
  }

  protected UpdatableAction(String text, int style)
  {
    super(text, style);
  }

  protected boolean getEnabledState()
  {
    // By default an action is always enabled.
    return true;
  }

  /**
   * Create and return the label for the tool tip.
   */
  protected String getToolTipLabel()
  {
    // By default there is no tool tip text.
    return null;
  }

  /**
   * The checked state a check-box action shows; by default its current one.
   */
  protected boolean getCheckedState()
  {
    return isChecked();
  }

  /**
   * Update the enabled state and the tool tip of the object
   */
  public void update()
  {
    setEnabled(getEnabledState());
    setToolTipText(getToolTipLabel());
  }

  protected void displayErrorDialog(String title, String errorMsg)
  {
    // The dialog is parented on the current display's active shell, so this is meant to be called
    // on the UI thread.
    MessageDialog.openError(Display.getCurrent().getActiveShell(), title,
      errorMsg);
  }
}
