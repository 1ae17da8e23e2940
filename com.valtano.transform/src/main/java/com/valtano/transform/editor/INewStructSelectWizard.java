package com.valtano.transform.editor;

import com.valtano.gui.wizard.IStructureSelectWizard;
import com.valtano.transform.importing.ImportWizard;

/**
 * Interface for the new struct select wizard
 */
public interface INewStructSelectWizard extends IStructureSelectWizard
{

    /**
     * Import wizards are kept separately for the input side and the output side.
     */
    ImportWizard getInputImportWizard();

    void setInputImportWizard(ImportWizard inputImportWizard);

    ImportWizard getOutputImportWizard();

    void setOutputImportWizard(ImportWizard outputImportWizard);

    /**
     * Get the manualWizard.
     */
    public NewStructWizard getmanualWizard();

    /**
     * Set the manualWizard.
     */
    public void setmanualWizard(NewStructWizard manualWizard);

    /**
     * Get the customWizard.
     */
    public NewCustomStructWizard getcustomWizard();

    /**
     * Set the customWizard.
     */
    public void setcustomWizard(NewCustomStructWizard customWizard);

    /**
     * Tells which side, input or output, this wizard is selecting a structure for.
     */
    boolean isInput();

    boolean isStructureSelectionEnabled();

}
