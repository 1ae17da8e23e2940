/*
 * Wraps an ExportStructWizard and presents its first page as this wizard's only page, forwarding
 * init, the container and finish to it. The anonymous subclass supplies the page class and takes
 * its window title from this wizard. It also routes file naming, file contents and extra options
 * back to this wizard's protected hooks. performFinish runs createExporter before the inner export
 * starts, so subclasses can read the page's options first.
 */
package com.valtano.transform.exporting;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * A structure export to files whose hooks are protected: it runs a structure export
 * (ExportStructWizard, its page and file operation) through this wizard's container.
 */
public abstract class ExportWizard extends Wizard implements IExportWizard
{
    /**
     * The inner wizard's first page, used both as this wizard's page and as the page handed to
     * createOptionsOther.
     */
    protected WizardPage _mainPage;

    protected final ExportStructWizard _export = new ExportStructWizard() {
        public ExportResourcesWizardPage createExportWizardPage(IStructuredSelection selection, ExportResourcesWizard wizard)
        {
            return new ExportWizardFileSystemResourceExportPage(selection, wizard);
        }

        public String getWindowTitleLabel()
        {
            return ExportWizard.this.getWindowTitle();
        }

        public String getPageTitleLabel()
        {
            return null;
        }

        public String getPageDescriptionLabel()
        {
            return null;
        }

        public void createMoreOptions(Group optionsGroup)
        {
            // Runs while the page builds its controls, which happens after addPages has set
            // _mainPage.
            createOptionsOther(optionsGroup, _mainPage);
        }

        // Empty, so the extra options are neither saved nor restored.
        public void saveWidgetValues(IDialogSettings settings)
        {
        }

        public void restoreWidgetValues(IDialogSettings settings)
        {
        }

        public String fixFilePath(IFile file)
        {
            return ExportWizard.this.fixFilePath(file);
        }

        public InputStream getFileContents(IFile file, IPath destinationPath, IProgressMonitor monitor)
            throws IOException, CoreException
        {
            return ExportWizard.this.getFileContents(file, destinationPath, monitor);
        }
    };

    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
        _export.init(workbench, selection);
        setNeedsProgressMonitor(true);
    }

    public void addPages()
    {
        _export.addPages();
        // Only the first inner page is shown; any further inner pages are not added.
        _mainPage = (WizardPage)_export.getPages()[0];
        addPage(_mainPage);
    }

    public void setContainer(IWizardContainer container)
    {
        super.setContainer(container);
        // The inner wizard gets the same container, so its performFinish works in this dialog.
        _export.setContainer(container);
    }

    public boolean performFinish()
    {
        try {
            createExporter();
        }
        catch (IOException e) {
            _export.showError(e);
            return false;
        }
        return _export.performFinish();
    }

    /** Called before the export starts, to take the options chosen on the page. */
    protected void createExporter() throws IOException
    {
    }

    /** Adds the wizard's own options to the page's options group. */
    protected void createOptionsOther(Group optionsGroup, WizardPage page)
    {
    }

    /** The name of the file written for file. */
    protected abstract String fixFilePath(IFile file);

    protected abstract InputStream getFileContents(IFile file, IPath destinationPath, IProgressMonitor monitor)
        throws IOException, CoreException;
}
