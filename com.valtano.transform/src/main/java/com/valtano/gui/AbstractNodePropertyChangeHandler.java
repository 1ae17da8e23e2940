package com.valtano.gui;

import com.valtano.base.BaseNode;
import com.valtano.base.TreeAction;
import com.valtano.base.TreeActionCommon;
import com.valtano.base.TreeActionComposite;

/**
 * The base of property change handlers: plain property changes as undoable actions, for the
 * handler's own composite actions and for the changes it does not treat specially.
 */
public abstract class AbstractNodePropertyChangeHandler implements NodePropertyChangeHandler
{
    /** The action setting <code>property</code> of node from oldValue to newValue. */
    protected TreeActionCommon createPropValueChangeAction(String label, BaseNode node,
            Object oldValue, Object newValue, String property)
    {
        return TreeAction.propertyAction(label, node, property, oldValue, newValue);
    }

    /** Adds to <code>action</code> the change of <code>property</code> of node to newValue. */
    protected void changePropertyValue(BaseNode node, Object oldValue, Object newValue,
            String property, TreeActionComposite action)
    {
        action.add(createPropValueChangeAction(property, node, oldValue, newValue, property));
    }
}
