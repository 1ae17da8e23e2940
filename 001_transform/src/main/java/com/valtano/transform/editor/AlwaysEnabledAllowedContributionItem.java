/*
 * Wraps an action as a contribution item whose isEnabledAllowed returns true without condition.
 * This bypasses any enablement override that the parent contribution manager could apply.
 */
package com.valtano.transform.editor;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;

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
}
