package com.valtano.gui;

import com.valtano.base.BaseNode;
import com.valtano.base.TreeActionCommon;

/**
 * Makes the (undoable) action that changes one property of a node, for the properties whose change
 * does more than call the setter.
 */
public interface NodePropertyChangeHandler
{
    /**
     * Accepts or refuses a new value before it is applied.
     */
    interface Validator
    {
        boolean validate(Object newValue);
    }

    /**
     * @return the action that sets <code>property</code> of <code>node</code> from
     *         <code>oldValue</code> to <code>newValue</code>
     */
    TreeActionCommon getPropertyChangeAction(String label, BaseNode node, Object oldValue,
            Object newValue, String property);

    /** @return the validator of new values, or null */
    Validator getValidator();
}
