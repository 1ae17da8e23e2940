package com.valtano.gui.wizard;

import org.eclipse.jface.wizard.WizardPage;

/**
 * The base of the pages that show the progress of a wizard's long work.
 */
public abstract class ProgressPage extends WizardPage
{
    protected ProgressPage(String pageName)
    {
        super(pageName);
    }
}
