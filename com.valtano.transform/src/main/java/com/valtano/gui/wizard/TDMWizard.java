package com.valtano.gui.wizard;

import org.eclipse.jface.wizard.Wizard;

/**
 * The base of the application's wizards. A wizard nested in another can take over the enclosing
 * wizard's page image through <code>setDefaultPageImageDescriptor</code>.
 */
public abstract class TDMWizard extends Wizard
{
}
