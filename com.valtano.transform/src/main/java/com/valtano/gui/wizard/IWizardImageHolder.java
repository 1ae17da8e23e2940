package com.valtano.gui.wizard;

import org.eclipse.swt.widgets.Composite;

/**
 * Something that decorates the panels of a wizard's pages (the wizard image beside the page
 * content).
 */
public interface IWizardImageHolder
{
    /**
     * The page's main panel has been created.
     */
    void addCurrentPanel(Composite panel);

    /**
     * @param style extra layout information for the panel (column count or GridData style)
     */
    void addCurrentPanel(Composite panel, int style);
}
