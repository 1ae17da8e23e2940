/*
 * Wraps an action as a contribution item whose isEnabledAllowed returns true without condition.
 * This bypasses any enablement override that the parent contribution manager could apply.
 */
package com.valtano.transform.editor;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;

/**
 * An ActionContributionItem that always reports that enabling is allowed.
 */

public class AlwaysEnabledAllowedContributionItem extends ActionContributionItem
{
    public AlwaysEnabledAllowedContributionItem(IAction action)
    {
        super(action);
    }

    public boolean isEnabledAllowed()
    {
        return true;
    }

    /**
     * A cascading item whose action makes its menu (a sample document list) is filled anew on each
     * show: the menu manager would otherwise keep the widget, and the menu made at its first show.
     */
    public boolean isDynamic()
    {
        return getAction() instanceof IMenuCreator || super.isDynamic();
    }
}
