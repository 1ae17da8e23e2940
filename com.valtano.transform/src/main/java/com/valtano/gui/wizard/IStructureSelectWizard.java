package com.valtano.gui.wizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.graphics.Image;

/**
 * A wizard that hands its selection and its page image to the structure wizards it nests.
 */
public interface IStructureSelectWizard extends IWizard
{
    IStructuredSelection getSelection();

    Image getDefaultPageImage();
}
