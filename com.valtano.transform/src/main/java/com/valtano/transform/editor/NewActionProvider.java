/*
 * Adds a New submenu to a navigator context menu, lets the editor fill it with its new-object
 * wizards, and inserts it after the menu's "group.new" group.
 */
package com.valtano.transform.editor;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.navigator.CommonActionProvider;

/**
 *  Adds the TDM New wizards to the context menus
 */

public class NewActionProvider extends CommonActionProvider
{
  private static final String NEW_MENU_NAME = "common.new.menu";

  @Override
  public void fillContextMenu(IMenuManager menu) {
    
        MenuManager submenu = new MenuManager(GuiMessages.NewActionProvider_New,
                NEW_MENU_NAME);
        Editor e = Editor.getOrCreateEditor();
        e.addNewWizards(submenu);
        menu.insertAfter("group.new", submenu); //$NON-NLS-1$
  }
  
}
