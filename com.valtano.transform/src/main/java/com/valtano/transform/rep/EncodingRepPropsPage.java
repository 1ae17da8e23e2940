/*
 * Importer wizard page that lets the user choose a character encoding. setImporter and
 * setWizardImageHolder must be called before createControl, because createControl casts the
 * importer to EncodingImporter and registers the container with the image holder. The combo built
 * by the base class writes each new selection straight to the importer. When the page is
 * committed, _currentEncoding is handed to the same importer.
 */
package com.valtano.transform.rep;

import com.valtano.gui.eclipse.IPageInfos;
import com.valtano.gui.wizard.IWizardImageHolder;
import com.valtano.transform.importing.EncodingImporter;
import com.valtano.transform.importing.Importer;
import com.valtano.transform.importing.ImporterPropsPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Importer properties page for selecting the character encoding.
 */
public class EncodingRepPropsPage extends EncodingWizardPage
    implements ImporterPropsPage, IPageInfos
{
    /** Back pointer to importer object */
    protected Importer           _importer;

    /** Image holder specified to helper during panel creation in setImageHolder */
    protected IWizardImageHolder _wizardImageHolder;

    /** The current encoding */
    protected String             _currentEncoding;

    /** Encoding preselected in the combo */
    private static final String  DEFAULT_IMPORTER_FILE_ENCODING = "UTF-8";

    public EncodingRepPropsPage()
    {
        super(GuiMessages.EncodingRepPropsPage_Title);
        setTitle(GuiMessages.EncodingRepPropsPage_Title);
    }

    @Override
    public boolean isNextPressed()
    {
        // Always returns false.
        return false;
    }

    @Override
    public void setImporter(Importer importer)
    {
        _importer = importer;
    }

    @Override
    public void pageOpened()
    {
    }

    /**
     * Casts the importer to EncodingImporter, so the importer passed to setImporter must be one.
     */
    @Override
    public void pageCommitted()
    {
        ((EncodingImporter)_importer).setSelectedEncoding(_currentEncoding);
    }

    @Override
    public void setWizardImageHolder(IWizardImageHolder wizardImageHolder)
    {
        _wizardImageHolder = wizardImageHolder;
    }

    public void createControl(Composite parent)
    {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout());
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // The image holder is optional; the container is registered only if one was set before
        // this call.
        if (_wizardImageHolder != null)
        {
            _wizardImageHolder.addCurrentPanel(container);
        }

        // UTF-8 is preselected if it appears in the encoding list, and the importer is updated as
        // the selection changes.
        addCharEncodingCombo(container, DEFAULT_IMPORTER_FILE_ENCODING,
            (EncodingImporter)_importer);
        // WizardPage needs its control set here, or the wizard has nothing to show for this page.
        setControl(container);
    }
}
