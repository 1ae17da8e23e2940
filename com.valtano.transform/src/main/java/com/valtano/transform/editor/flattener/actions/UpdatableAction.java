package com.valtano.transform.editor.flattener.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;

/**
 * Action with status updating capability.
 *
 */
public abstract class UpdatableAction extends Action {

    /**
     * Update the updatable actions contained in the given contribution
     * manager. This has to be called manually when the state of the actions
     * might have changed.
     */
    public static void updateActions(IContributionManager fromBar) {
        // Only direct items of this manager are visited; actions inside nested sub-menus or other
        // contribution kinds are not updated.
        IContributionItem[] fromItems = fromBar.getItems();
        for (IContributionItem element : fromItems) {
            if (element instanceof ActionContributionItem) {
                ActionContributionItem fromItem = (ActionContributionItem) element;
                IAction fromAction = fromItem.getAction();
                // Plain actions in the same bar are left untouched, so mixing in non-updatable
                // actions is harmless.
                if (fromAction instanceof UpdatableAction) {
                    ((UpdatableAction) fromAction).update();
                }
            }
        }
    }

    protected UpdatableAction(String text, int style) {
        super(text, style);
    }

    // Return the state to set the enabled/disabled state of the action
    // Classes should override this if they use this function
    protected boolean getEnabledState() {
        // Default keeps the action always enabled when a subclass does not override this.
        return true;
    }

    // This should be overriden if you want this action to have
    // a tooltip
    protected String getToolTipLabel() {
        // A null default clears any tooltip set earlier, so subclasses that set one in the
        // constructor must also override this.
        return null;
    }

    /**
     * Enabled state and tooltip are recomputed together each time; call this after the view state
     * changes.
     */
    public void update() {
        setEnabled(getEnabledState());
        setToolTipText(getToolTipLabel());
    }
}
