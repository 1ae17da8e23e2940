package com.valtano.gui;

import org.eclipse.swt.widgets.Composite;

/**
 * The content of a {@link CompositeDialog}.
 */
public interface CompositeDialogPanel
{
    /**
     * Creates the panel's controls in <code>parent</code>.
     */
    Composite getControl(Composite parent);

    /**
     * @return true when the user changed something that OK must save
     */
    boolean needsSave();

    void doSave(int type);

    void dispose();

    void setDialog(CompositeDialog dialog);
}
