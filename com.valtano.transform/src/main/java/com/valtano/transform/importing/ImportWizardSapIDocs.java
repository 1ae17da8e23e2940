/*
 * Import wizard for SAP IDocs. When built with bypassConnectionPage true, it drops the first
 * properties page the base wizard asks it to add; later pages are added normally.
 */
package com.valtano.transform.importing;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

public class ImportWizardSapIDocs extends ImportWizard
{
  private final boolean _bypassFirstPropsPage;
  private boolean       _firstPropsPage;

  public ImportWizardSapIDocs()
  {
    this(false);
  }

  public ImportWizardSapIDocs(boolean bypassConnectionPage)
  {
    _bypassFirstPropsPage = bypassConnectionPage;
    _firstPropsPage = true;
    setupImporter("sapIDocs"); //$NON-NLS-1$
  }

  @Override
  public void init(IWorkbench workbench, IStructuredSelection selection)
  {
    super.init(workbench, selection);
  }

  @Override
  protected void addPropsPage(Class propsPageClass)
  {
    // The flag flips to false on the first call whether or not the bypass is on, so at most one
    // page is ever skipped.
    if (_firstPropsPage)
    {
      _firstPropsPage = false;
      if (_bypassFirstPropsPage)
      {
        return;
      }
    }
    super.addPropsPage(propsPageClass);
  }
}
