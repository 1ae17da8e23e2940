package com.valtano.transform.importing;

import com.valtano.gui.wizard.IWizardImageHolder;

/**
 * @see ImportWizard
 */
public interface ImporterPropsPage
{
  /**
   * The importer type for the wizard is determined in the first page of the
   * wizard. After that, the node specific page needs to know what importer type
   * the wizard uses.
   * 
   * @param importer
   */

  void setImporter(Importer importer);

  /**
   * Invoked when this page is opened.
   */
  void pageOpened();

  /**
   * Invoked when the finish button has been selected to execute the wizard.
   * When this called, the calling import wizard may be accessed for information
   * about the import operation.
   */
  void pageCommitted();

  /**
   * Set the holder for the wizard image holder. This gives the page selector to
   * specify which image to use
   */
  void setWizardImageHolder(IWizardImageHolder wizardImageHolder);

}
