package com.valtano.gui;

import org.eclipse.core.commands.AbstractHandler;

/**
 * A command handler installed by a node type's GUI handler; its enablement follows the current
 * node and is set by the GUI handler.
 */
public abstract class DynamicHandler extends AbstractHandler
{
    public void setEnabled(boolean enabled)
    {
        setBaseEnabled(enabled);
    }
}
