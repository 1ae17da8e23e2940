package com.valtano.transform.importing;

import com.valtano.transform.db.DatabaseNode;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.rep.db.StudioDatabaseImporter;
import com.valtano.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * ImporterWizard to import a database from a StudioDatabaseConnection
 * 
 */

public class ImportWizardStudioDatabaseConnection extends ImportWizard
{
  public ImportWizardStudioDatabaseConnection()
  {
    setupImporter("studioDatabase");
  }

  /**
   * Puts the connection source page ahead of the props pages and preselects the first available
   * connection in the importer.
   */
  protected void addPropsPage(Class propsPageClass)
  {
    if (_propsPageList != null) { // the connection page goes before the first props page only
      super.addPropsPage(propsPageClass);
      return;
    }
    List<DatabaseNode> list = new ArrayList<>();
    try
    {
      // Get the available studio database connections
      StudioDatabaseImporter currentImporter = (StudioDatabaseImporter) _importer;
      list = currentImporter.getStudioDatabaseConnectionList();

      // Add a new connection source page to select the connection to use
      StudioDatabaseConnectionNodeSourcePage sourcePage = new StudioDatabaseConnectionNodeSourcePage();
      sourcePage.setImporter(currentImporter);

      // With no connections the page gets no list and the importer keeps its current database
      // node.
      if (list.size() > 0)
      {
        // Set DatabaseNode connection list inside the page
        List<String> collect = list.stream().map(x -> x.getName()).collect(Collectors.toList());
        sourcePage.setInputConnection(collect);
        
        // Preselect the first connection in the list
        DatabaseNode selectedNode = list.get(0);
        
        // Set the selected Database Node inside the importer
        currentImporter.setDatabaseNode(selectedNode);
       }
 
      // Set the image for the page
      sourcePage.setWizardImageHolder(getWizardImageHolder());

      addPage(sourcePage);
    } catch (Exception e)
    {
      // Any failure here is passed to Util.impossible, and the props page is still added
      // afterwards.
      Util.impossible(e);
    }
    super.addPropsPage(propsPageClass);
  }

  @Override
  public IWizardPage getNextPage(IWizardPage page)
  {
    if (page instanceof StudioDatabaseConnectionNodeSourcePage)
    {
      StudioDatabaseConnectionNodeSourcePage currentPage = (StudioDatabaseConnectionNodeSourcePage) page;
      // A node lacking a type or dialect is reported and not stored; unlike the database wizard,
      // navigation then follows the normal page order.
      if (currentPage.getInputSource() != null)
      {
        StudioDatabaseImporter stdImporter = (StudioDatabaseImporter) _importer;
        DatabaseNode dbNode = stdImporter.detectSelectedDatabase(currentPage.getInputSource());
        if (dbNode != null)
        {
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
    }
    return super.getNextPage(page);
  }
}
