/*
 * Fills a context menu with two AlwaysEnabledAllowedContributionItem entries, one wrapping a
 * drop-down action that builds its own submenu and one wrapping a plain action. It then removes
 * all items and adds new wrappers of the same two actions, as a menu rebuilt on each showing does.
 * After the second update the drop-down's SWT item must be a new one, while the plain action's SWT
 * item is reused.
 */
package com.valtano.transform.editor;

import static org.junit.jupiter.api.Assertions.*;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;

@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class AlwaysEnabledAllowedContributionItemTest
{
    /** A sample document list, as the editors' ContextualActions make it. */
    static class DocMenuAction extends Action implements IMenuCreator
    {
        DocMenuAction()
        {
            // The drop-down style makes JFace ask getMenuCreator for a submenu when the action is
            // shown as a menu item.
            super("Select Sample Input", AS_DROP_DOWN_MENU);
        }

        public IMenuCreator getMenuCreator()
        {
            return this;
        }

        public Menu getMenu(Control parent)
        {
            // A control parent gets no menu; only the menu-parent overload below builds one, a new
            // empty submenu on each call.
            return null;
        }

        public Menu getMenu(Menu parent)
        {
            return new Menu(parent);
        }

        public void dispose()
        {
        }
    }

    @Test
    void aRebuiltMenuMakesTheDocumentListAnew()
    {
        Shell shell = new Shell(Display.getDefault());
        try {
            DocMenuAction select = new DocMenuAction();
            Action plain = new Action("Test Run Map") {};
            MenuManager mm = new MenuManager();
            Menu menu = mm.createContextMenu(shell);
            mm.add(new AlwaysEnabledAllowedContributionItem(select));
            mm.add(new AlwaysEnabledAllowedContributionItem(plain));
            mm.update(true);
            // Keeps the SWT items made by the first update so the items after the rebuild can be
            // compared with them by identity.
            MenuItem selectItem = menu.getItem(0), plainItem = menu.getItem(1);

            // as the Test Run menu does each time it is shown (remove all, add new items)
            mm.removeAll();
            mm.add(new AlwaysEnabledAllowedContributionItem(select));
            mm.add(new AlwaysEnabledAllowedContributionItem(plain));
            mm.update(true);

            // The old drop-down item is disposed and replaced, so its submenu is made anew; the
            // plain item at index 1 is the very same object as before.
            assertTrue(selectItem.isDisposed());
            assertNotSame(selectItem, menu.getItem(0));
            assertSame(plainItem, menu.getItem(1));
        }
        finally {
            shell.dispose();
        }
    }
}
