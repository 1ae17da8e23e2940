/*
 * Import wizard for databases that starts with the "database" importer and switches to the
 * "studioDatabase" importer once a studio connection source page is shown. addPropsPage inserts a
 * database-importer selection page once, ahead of the first properties page. pageChanged gives the
 * studio importer and connection names to that source page and sets the new-node page's resource
 * group path. getNextPage turns the chosen connection into a DatabaseNode and hands it to the
 * importer before jumping to "Properties".
 */
package com.valtano.transform.importing;

import com.valtano.gui.eclipse.ScrollingWizardDialog;
import com.valtano.gui.wizard.NodePage;
import com.valtano.transform.db.DatabaseNode;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.rep.db.StudioDatabaseImporter;

import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * ImporterWizard to import a database
 * 
 */

public class ImportWizardDatabase extends ImportWizard
{
  /**
   * Stays true until the selection page is added, so it goes in only once; passing false to the
   * three-argument constructor leaves it out.
   */
  private boolean _firstSelectDatabaseImporterPage = true;

  public ImportWizardDatabase()
  {
    this(null);
  }

  public ImportWizardDatabase(Importer.ImporterSetup importerSetup)
  {
    setupImporter("database", importerSetup);
  }

  public ImportWizardDatabase(Importer.ImporterSetup importerSetup, boolean firstPage)
  {
    // Set before setupImporter so the flag already holds the caller's choice while setup runs.
    _firstSelectDatabaseImporterPage = firstPage;
    setupImporter("database", importerSetup);
  }

  /**
   * Opens the wizard in a non-blocking dialog on the editor's shell, so the wizard is returned
   * while the dialog is still open.
   */
  public static ImportWizardDatabase runWizard()
  {
    Editor editor = Editor.getEditor();
    ImportWizardDatabase wizard = new ImportWizardDatabase();
    ScrollingWizardDialog dialog = new ScrollingWizardDialog(editor.getShell(), wizard);
    dialog.setBlockOnOpen(false);
    dialog.open();
    return wizard;
  }

  protected void addPropsPage(Class propsPageClass)
  {
    if (_firstSelectDatabaseImporterPage)
    {
      SelectDatabaseImporterPage sourcePage = new SelectDatabaseImporterPage();
      sourcePage.setCurrentImporter(_importer);

      addPage(sourcePage);
      // Only add the selection page once
      _firstSelectDatabaseImporterPage = false;
    }
    super.addPropsPage(propsPageClass);
  }

  @Override
  public void pageChanged(PageChangedEvent event)
  {
    // The base wizard handles the page change first; the studio-specific wiring runs after it.
    super.pageChanged(event);
    IWizardPage page = (IWizardPage) event.getSelectedPage();
    if (page instanceof StudioDatabaseConnectionNodeSourcePage)
    {
      StudioDatabaseConnectionNodeSourcePage currentPage = (StudioDatabaseConnectionNodeSourcePage) page;

      // Switch to the studio database importer
      setupImporter("studioDatabase");
      // The cast works because setupImporter("studioDatabase") has just replaced _importer with a
      // StudioDatabaseImporter.
      StudioDatabaseImporter stdImporter = (StudioDatabaseImporter) _importer;
      currentPage.setImporter(stdImporter);
      // With zero connections the page's connection input is left as it is.
      if (stdImporter.getStudioDatabaseConnectionListName().size() > 0)
      {
        currentPage.setInputConnection(stdImporter.getStudioDatabaseConnectionListName());
      }
      currentPage.pageOpened();

    }

    // Also matches after the block above switched importers; the path is set only when the
    // database node has a structure directory.
    if ((page instanceof NodePage) && _importer instanceof StudioDatabaseImporter)
    {
      StudioDatabaseImporter stdImporter = (StudioDatabaseImporter) _importer;
      if (stdImporter.getDatabaseNode().getStructDir() != null)
      {
        _newNodePage.setResourceGroupPath(stdImporter.getDatabaseNode().getStructDir().getFullPath());
      }
    }

  }

  @Override
  public IWizardPage getNextPage(IWizardPage page)
  {
    if (page instanceof StudioDatabaseConnectionNodeSourcePage)
    {
      StudioDatabaseConnectionNodeSourcePage currentPage = (StudioDatabaseConnectionNodeSourcePage) page;
      // Without a selected source or an importer the lookup is skipped, but navigation still moves
      // on to "Properties".
      if (currentPage.getInputSource() != null && _importer != null)
      {
        StudioDatabaseImporter stdImporter = (StudioDatabaseImporter) _importer;
        DatabaseNode dbNode = stdImporter.detectSelectedDatabase(currentPage.getInputSource());
        if (dbNode != null)
        {
          // A node lacking a database type or Hibernate dialect gets an error and is not stored in
          // the importer.
          if (dbNode.getDatabaseType() == null || dbNode.getHibernateDialect() == null)
          {
            Editor editor = (Editor) _importer.getEditorApi().getEditor();
            editor.showError(GuiMessages.ImporterWizard_StudioDatabaseNotHandledDatabase);

          } else
          {
            // If the DatabaseNode type is supported
            stdImporter.setDatabaseNode(dbNode);
            stdImporter.wizardSetupDone();
          }
        }
      }
      // From the connection page the wizard always goes to the page named "Properties", bypassing
      // the base wizard's ordering.
      return getPage("Properties");
    }
    return super.getNextPage(page);
  }
}
