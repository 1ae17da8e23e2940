/*
 * Provides a database import wizard page that lists the tables of the selected project's database
 * with checkboxes and records the checked ones for import. The importer given to setImporter
 * supplies the database node that both refreshTable and pageCommitted use, so it must be set
 * before either runs. refreshTable fills the list from the importer, and pageCommitted copies the
 * checked names into the database node's tables to import.
 */
package com.valtano.transform.rep.db;

import com.valtano.base.ResourceHelper;
import com.valtano.gui.eclipse.IPageInfos;
import com.valtano.gui.extensions.TDMExtensionManager;
import com.valtano.transform.db.DatabaseNode;
import com.valtano.transform.editor.SelectPage;
import com.valtano.transform.importing.ImportWizard;
import com.valtano.transform.importing.Importer;
import com.valtano.transform.rep.GuiMessages;
import com.valtano.transform.runtime.ExecutionStatusInternal;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.TableItem;

public class DatabaseTableSelectPage extends SelectPage implements IPageInfos
{
  /**
   * Set by setImporter through a cast, so any importer that is not a DatabaseImporter fails there
   * with a ClassCastException.
   */
  protected DatabaseImporter _importer;

  private boolean nextIsPressed;

  public DatabaseTableSelectPage()
  {
    super("DatabaseProperties", GuiMessages.DatabaseTableSelectPage_SelectTablesTitle,
        GuiMessages.DatabaseTableSelectPage_SelectTables);
  }

  @Override
  public void setImporter(Importer importer)
  {
    _importer = (DatabaseImporter) (Object) importer;
  }

  @Override
  public boolean canFlipToNextPage()
  {
    // isNextPressed() reports false while the superclass check runs,
    // and true again afterwards.
    nextIsPressed = false;
    // The catch restores the flag to true even when the superclass check throws.
    try {
      boolean result = super.canFlipToNextPage();
      nextIsPressed = true;
      return result;
    }
    catch (RuntimeException e) {
      nextIsPressed = true;
      throw e;
    }
  }

  @Override
  public boolean isNextPressed()
  {
    return nextIsPressed;
  }

  @Override
  public void pageCommitted()
  {
    DatabaseNode dbNode = _importer.getDatabaseNode();
    TableItem[] items = _tableList.getItems();
    // Each checked row's text is passed to addTableToImport as a table name, and unchecked rows
    // are skipped.
    for (int i = 0; i < items.length; i++) {
      if (items[i].getChecked()) {
        dbNode.addTableToImport(items[i].getText());
      }
    }
  }

  @Override
  public boolean refreshTable()
  {
    // Clears the list first, so a failed lookup leaves it empty rather than showing old rows.
    _tableList.removeAll();
    ImportWizard wizard = (ImportWizard) getWizard();

    IStructuredSelection sel = wizard.getSelection();

    IResource res = ResourceHelper.getResourceFromSelection(sel
        .getFirstElement());
    // Falls back to the current project from the extension manager when the wizard selection does
    // not map to a resource; with neither, it returns false without fetching.
    if (res == null) {
      res = TDMExtensionManager.getInstance().getCurrentProject();
    }
    if (res == null) {
      return false;
    }

    // Only the resource's project matters: the table list is fetched for it, then refreshTableDoer
    // shows all tables along with those already marked for import.
    _importer.fetchTableList(res.getProject());
    return refreshTableDoer(
        (ExecutionStatusInternal) _importer.getExecutionStatus(),
        _importer.getDatabaseNode().getAllTables(),
        _importer.getDatabaseNode().getTableToImport());
  }
}
