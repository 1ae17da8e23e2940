/*
 * Lets a wizard page source decide whether cancelling may go ahead and which page of a given
 * wizard comes next.
 */
package com.valtano.transform.importing;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;

public interface IPageNavigator
    {
    public boolean performCancel();

    public IWizardPage getNextPage(IWizard wizard);
    }
