/*
 * First step of creating a new structure: a single selection page from which the user branches
 * into an import, manual or custom structure wizard. The branch wizards are not created here. They
 * are passed in through the setters and kept in fields so the rest of the flow can reach them. The
 * doc-selection page is taken from whichever of the manual or custom wizards is set. This wizard
 * can never finish by itself, always works on the input side and exposes no output import wizard.
 */
package com.valtano.transform.editor;

import com.valtano.gui.eclipse.ScrollingWizardDialog;
import com.valtano.gui.wizard.PrevPageTrackingWizard;
import com.valtano.transform.importing.ImportWizard;

import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The wizard to create a new structure for transform
 */
public class NewStructSelectWizard
    extends PrevPageTrackingWizard
    implements INewStructSelectWizard
{
    private static final Logger _log = LoggerFactory.getLogger(NewStructSelectWizard.class);

    // Pages
    protected StructSelectWizardPage _structWizardPage;
    protected Editor                 _editor;

    private ImportWizard             _importWizard;
    private NewStructWizard          _manualWizard;
    private NewCustomStructWizard    _customWizard;

    /**
     * Constructor
     */
    public NewStructSelectWizard()
    {
        this(Editor.getEditor());
    }

    public NewStructSelectWizard(Editor editor)
    {
        _editor = editor;
        setWindowTitle(GuiMessages.NewStructSelectWizard_NewStruct);

        _selection = _editor.getCurrentSelection();

        // Force next/previous buttons
        setForcePreviousAndNextButtons(true);
    }

    public static NewStructSelectWizard runWizard()
    {
        Editor editor = Editor.getEditor();
        NewStructSelectWizard wizard = new NewStructSelectWizard(editor);

        // Create the wizard dialog
        ScrollingWizardDialog dialog = new ScrollingWizardDialog(editor
            .getShell(), wizard);
        dialog.setBlockOnOpen(false);
        dialog.open();
        return wizard;
    }

    @Override
    public void createPageControls(Composite pageContainer)
    {
        super.createPageControls(pageContainer);

    }

    @Override
    public void addPages()
    {
        _structWizardPage = new StructSelectWizardPage(_editor);
        addPage(_structWizardPage);
    }

    @Override
    public boolean canFinish()
    {
        // We can't finish on this page
        return false;
    }

    public boolean performFinish()
    {
        return false;
    }

    public StructSelectWizardPage getStructWizardPage()
    {
        return _structWizardPage;
    }

    public ImportWizard getimportWizard()
    {
        return _importWizard;
    }

    public void setimportWizard(ImportWizard wizard)
    {
        _importWizard = wizard;
    }

    @Override
    public NewStructWizard getmanualWizard()
    {
        return _manualWizard;
    }

    @Override
    public void setmanualWizard(NewStructWizard wizard)
    {
        _manualWizard = wizard;
    }

    @Override
    public NewCustomStructWizard getcustomWizard()
    {
        return _customWizard;
    }

    @Override
    public void setcustomWizard(NewCustomStructWizard wizard)
    {
        _customWizard = wizard;
    }

    /**
     * The input import wizard is the same field as importWizard, so both accessor pairs read and
     * write one value.
     */
    @Override
    public ImportWizard getInputImportWizard()
    {
        return getimportWizard();
    }

    @Override
    public void setInputImportWizard(ImportWizard importWizard)
    {
        setimportWizard(importWizard);
    }

    /**
     * This wizard is input-only, so any output-side access throws IllegalStateException; callers
     * must check isInput first.
     */
    @Override
    public ImportWizard getOutputImportWizard()
    {
        throw new IllegalStateException();
    }

    @Override
    public void setOutputImportWizard(ImportWizard importWizard)
    {
        throw new IllegalStateException();
    }

    @Override
    public boolean isInput()
    {
        return true;
    }

    @Override
    public boolean isStructureSelectionEnabled()
    {
        return false;
    }

    public DocImportSelectWizardPage getDocSelectWizardPage()
    {
        // Prefers the manual wizard when one has been set and otherwise uses the custom wizard, so
        // at least one of the two must be set before this is called.
        return _manualWizard == null ? _customWizard.getDocSelectWizardPage() : _manualWizard
            .getDocSelectWizardPage();
    }
}
