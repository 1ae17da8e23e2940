/*
 * Base export wizard that writes selected workspace resources to the file system, converting each
 * file's content. The constructor binds a dialog-settings section; init resolves the selection;
 * addPages builds the page from it; performFinish runs the export. Calls must come in that order,
 * since addPages reads the selection set by init and later steps use the page it creates. The
 * operation keeps only files that isExportable accepts. It moves their targets with
 * fixFileLocation, names them with fixFilePath and takes their bytes from getFileContents.
 * Subclasses supply those, plus the labels and the parent folder name.
 */
package com.valtano.transform.exporting;

import com.valtano.base.BaseNode;
import com.valtano.gui.GuiAppEditor;
import com.valtano.gui.eclipse.FileSystemExportOperation;
import com.valtano.gui.eclipse.ScrollingWizardDialog;
import com.valtano.transform.TransformPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.ide.IDE;

public abstract class ExportResourcesWizard extends Wizard implements IExportWizard {

  private IStructuredSelection _selection;

  private ExportResourcesWizardPage _resourcesPage;

  public ExportResourcesWizard() {
    IDialogSettings workbenchSettings = TransformPlugin.getDefault().getDialogSettings();
    // The section is keyed by the concrete class name, so each subclass wizard keeps its own saved
    // settings.
    IDialogSettings section = workbenchSettings.getSection(getClass().getName());
    if (section == null) {
      section = workbenchSettings.addNewSection(getClass().getName());
    }
    setDialogSettings(section);
  }

  @SuppressWarnings("rawtypes")
  @Override
  public void init(IWorkbench workbench, IStructuredSelection selection) {
    _selection = selection;
    // The selection is adapted to resources where possible; if none adapt, the original selection
    // is kept.
    List selectedResources = IDE.computeSelectedResources(selection);
    if (!selectedResources.isEmpty()) {
      _selection = new StructuredSelection(selectedResources);
    }

    // When nothing is selected, the wizard falls back to the resource behind the active editor's
    // input, if there is one.
    if (_selection.isEmpty() && workbench.getActiveWorkbenchWindow() != null) {
      IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
      if (page != null) {
        IEditorPart currentEditor = page.getActiveEditor();
        if (currentEditor != null) {
          Object selectedResource = currentEditor.getEditorInput().getAdapter(IResource.class);
          if (selectedResource != null) {
            _selection = new StructuredSelection(selectedResource);
          }
        }
      }
    }

    setNeedsProgressMonitor(true);
    setWindowTitle(getWindowTitleLabel());
  }

  @Override
  public void addPages() {
    super.addPages();
    // Uses the selection resolved by init; calling this before init passes a null selection.
    _resourcesPage = createExportWizardPage(_selection, this);
    _resourcesPage.setTitle(getPageTitleLabel());
    _resourcesPage.setDescription(getPageDescriptionLabel());
    addPage(_resourcesPage);
  }

  @Override
  public boolean performFinish() {
    // Returning false when the page refuses to finish keeps the wizard open and exports nothing.
    if (!_resourcesPage.finish()) {
      return false;
    }

    return executeExportOperation(operation(this));
  }

  public Path getDestinationPath() {
    return new Path(_resourcesPage.getDestinationValue());
  }

  /**
   * Create the operation object for exporting the file(s)
   * 
   * @param wizard
   * @return FileSystemExportOperation export operation object
   */
  @SuppressWarnings("rawtypes")
  protected FileSystemExportOperation operation(ExportResourcesWizard wizard) {
    final FileSystemExportOperation op;
    List resourcesToExport = _resourcesPage.getWhiteCheckedResources();
    String destinationValue = _resourcesPage.getDestinationValue();
    final Path targetDestinationPath = new Path(destinationValue);
    // The anonymous subclass routes filtering, target location and output file name through this
    // wizard.
    op = new FileSystemExportOperation(null, resourcesToExport, destinationValue, _resourcesPage) {
    	
    	@Override
    	protected void exportFile(IFile file, IPath location) throws InterruptedException {
              // Files outside the parent folder, and ".properties" files, are skipped without
              // error.
              if (ExportResourcesWizard.this.isExportable(file)) {
                  // The target location is rewritten relative to the chosen destination, dropping
                  // everything up to the parent folder segment.
                  super.exportFile(file, wizard.fixFileLocation(location, targetDestinationPath));
              }
    	}
    	
      protected String fixFilePath(IFile file) {
    	return wizard.fixFilePath(file);
    	}

    };
    op.setOverwriteFiles(_resourcesPage.isOverwriteExistingFilesCheckbox());
    // Each file's bytes come from the subclass, fed by the operation's monitor. createFolder is
    // overridden to do nothing.
    op.setExporter(new FileSystemExporterSubclass() {      

      @Override
      protected InputStream getFileContents(IFile file, IPath destinationPath) throws IOException, CoreException {
        return wizard.getFileContents(file,  destinationPath, op.getMonitor());
      }

      public void createFolder(IPath destinationPath) {
      }
      
    });

    return op;
  }

  /**
   * Execute the export operation
   */
  protected boolean executeExportOperation(FileSystemExportOperation op) {
    try {
      // Runs forked and cancelable. Cancellation surfaces as InterruptedException and just returns
      // false; other failures arrive wrapped and are shown unwrapped.
      getContainer().run(true, true, op);
    } catch (InterruptedException e) {
      return false;
    } catch (InvocationTargetException e) {
      showError(e.getTargetException());
      return false;
    }

    // Errors the operation gathered without throwing are reported from its status after the run.
    IStatus status = op.getStatus();
    if (!status.isOK()) {
      showError(status);
      return false;
    }
    return true;
  }

  /**
   * Returns whether a resource is a folder for the mapper project
   */
  public boolean isExportableFolder(IResource resource) {
    // The first segment of the project-relative path must equal the parent folder. For example,
    // "Maps/a" passes for "Maps" but "Other/Maps" does not.
    if (!getParentFolder().equals(resource.getProjectRelativePath().segment(0))) {
      // Wrong folder
      return false;
    }

    if (resource instanceof IContainer) {
      return true;
    }

    return false;
  }

  /**
   * Returns whether a resource is from the mapper project
   */
  public boolean isExportable(IResource resource) {
    if (!getParentFolder().equals(resource.getProjectRelativePath().segment(0))) {
      // Wrong folder
      return false;
    }

    if (resource instanceof IContainer) {
      return true;
    }

    // Files with the "properties" extension are excluded, while any folder under the parent folder
    // is accepted.
    if ("properties".equals(resource.getFileExtension())) {
      return false;
    }

    return true;
  }

  public IPath fixFileLocation(IPath location, IPath destinationPath) {
    // Example: destination "/out" and location "/out/p/Maps/sub/m.csv" give "p/Maps/sub/m.csv".
    // The loop cuts it at the first "Maps" to "sub/m.csv", so the result is "/out/sub/m.csv".
    IPath relativeLocation = location.makeRelativeTo(destinationPath);
    
    for (int i = 0; i < relativeLocation.segmentCount(); i++) {
      // With no parent folder segment, the relative path is appended unchanged.
      if (getParentFolder().equals(relativeLocation.segment(i))) {
        relativeLocation = relativeLocation.removeFirstSegments(i+1);
        break;
      }
    }
    
    return destinationPath.append(relativeLocation);
  }

  public abstract ExportResourcesWizardPage createExportWizardPage(IStructuredSelection selection,
      ExportResourcesWizard wizard);

  public abstract String getParentFolder();

  public abstract String getWindowTitleLabel();

  public abstract String getPageTitleLabel();

  public abstract String getPageDescriptionLabel();

  public abstract void createMoreOptions(Group optionsGroup);

  public abstract void saveWidgetValues(IDialogSettings settings);

  public abstract void restoreWidgetValues(IDialogSettings settings);

  public abstract String fixFilePath(IFile file);

  public abstract InputStream getFileContents(IFile file, IPath destinationPath, IProgressMonitor monitor) throws IOException, CoreException;

  /**
   * Opens the dialog without blocking, so this returns while the wizard is still showing.
   */
  public void showDialog(GuiAppEditor editor, BaseNode node) {
    init(editor.getWorkbench(), new StructuredSelection(node));

    ScrollingWizardDialog dialog = new ScrollingWizardDialog(editor.getShell(), this);
    dialog.setBlockOnOpen(false);
    dialog.open();
  }

  public void showError(Throwable e) {
    // Wraps the throwable in an ERROR status whose message is built from the exception's simple
    // class name.
    IStatus status = new Status(IStatus.ERROR, TransformPlugin.ID, NLS.bind(GuiMessages.ExportException,
        e.getClass().getSimpleName()),
        e);
    showError(status);
  }

  public void showError(IStatus status) {
    ErrorDialog.openError(getContainer().getShell(),
        GuiMessages.ExportFailure,
        null, status);
  }
}
