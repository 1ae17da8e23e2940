package com.valtano.gui;

import com.valtano.base.BaseNode;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The property panel of a node type: it shows the bean properties of one node and writes the
 * user's changes back into it.
 */
public interface Form
{
    /**
     * Creates (once) and returns the panel, in <code>parent</code>.
     */
    Composite getPanel(Composite parent);

    /**
     * Shows <code>node</code>; returns false when the panel could not show it.
     */
    boolean setObject(BaseNode node);

    /**
     * @param force refresh even when the node is the one already shown
     */
    boolean setObject(BaseNode node, boolean force);

    BaseNode getObject();

    /** Shows nothing (no node selected). */
    void setBlankDisplay();

    /** @param displayType 0 edit, 1 read-only */
    void setDisplayType(int displayType);

    int getDisplayType();

    void setDisplayTypeListener(DisplayTypeListener listener);

    /** A control for choosing the display type, created in <code>parent</code>. */
    Control getDisplayTypeSelector(Composite parent);

    void attachMessageWrapper(IDialogMessage messageWrapper);

    /** Writes the edited values into the node. */
    void commit();

    /** Drops the edited values and shows the node's own ones again. */
    void cancel();

    boolean isComplete();

    void dispose();
}
