/*
 * Adds a reload action for database definitions at the top of the popup menu of database type
 * nodes. When run, the action finds the database node for the current file and picks a target
 * folder: the parent of the node's stored structure folder if that folder still exists, otherwise
 * a folder the user selects. It then runs the metadata import under a wait cursor, gathers any
 * exception into a results object, and opens the results view only when the overall severity is
 * above zero.
 */
package com.valtano.transform.db;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.ResourceHelper;
import com.valtano.gui.AppPartActions;
import com.valtano.gui.BaseTypeNodeGuiHandler;
import com.valtano.gui.GuiTree;
import com.valtano.gui.GuiUtils;
import com.valtano.gui.NavigatorContentProvider;
import com.valtano.transform.RuntimeEditor;
import com.valtano.transform.runtime.ExecutionStatusImpl;
import com.valtano.transform.runtime.RuntimeEngineInternal;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

public class DatabaseTypeNodeGuiHandler extends BaseTypeNodeGuiHandler {

  public DatabaseTypeNodeGuiHandler(BaseTypeNode typeNode) {
    super(typeNode);
  }

  @Override
  protected void nodeInitSubclass(AppPartActions partActions, BaseNode node,
      GuiTree tree, boolean multiSelect) {
    // Only delegates; it adds nothing to the superclass setup.
    super.nodeInitSubclass(partActions, node, tree, multiSelect);
  }

  @Override
  protected void initPopupTop() {
    // The reload item and a separator are added before the superclass entries, so reload is always
    // the first menu item.
    _popup.add(_reloadMenuItem);
    _popup.add(new Separator());
    super.initPopupTop();
  }

  /**
   * The node, editor and runtime are read when the action runs, not when the handler is built, so
   * the current file at run time decides which node reloads.
   */
  protected Action _reloadMenuItem = new Action(GuiMessages.DatabaseTypeNodeGuiHandler_ReloadDefs) {
    public void run() {
      final RuntimeEngineInternal runtime = (RuntimeEngineInternal)_typeNode.getRuntime();
      final RuntimeEditor editor = (RuntimeEditor)_typeNode.getEditor();
      final DatabaseNode dbNode = (DatabaseNode)runtime
          .findMainNode(getCurrentFile());
      final ExecutionStatusImpl results = new ExecutionStatusImpl(runtime);

      IContainer parentDir = null;
      // A stored folder that no longer exists is cleared on the node, which forces the prompt
      // below; the clearing stays even if the user then cancels.
      if (dbNode.getStructDir() != null) {
        // Check if the old values exists
        if (!dbNode.getStructDir().exists())
          dbNode.setStructDir(null);
      }

      if (dbNode.getStructDir() == null) {
        // Ask the user for the directory
        IFolder projectFolder = ResourceHelper.getProjectFolder(runtime
            .getCurrentProject(), "Structures", runtime);

        // Display a resource dialog
        ILabelProvider lp = new NavigatorContentProvider(0);
        ITreeContentProvider cp = (ITreeContentProvider)lp;
        ElementTreeSelectionDialog ed = new ElementTreeSelectionDialog(
            getEditor().getShell(), lp, cp);

        ed.setTitle(GuiMessages.DatabaseTypeNodeGuiHandler_SelectStructFolder);
        // Preselects the project's Structures folder so the usual location is offered first.
        ed.setInitialSelection(projectFolder);
        ed.setMessage(GuiMessages.DatabaseTypeNodeGuiHandler_SelectStructFolderDesc);
        ed.setInput(runtime.getWorkspaceRoot());
        ed.addFilter(GuiUtils.getReposObjectFilter(dbNode.getRuntime(),
            "Structures", true, true));

        int result = ed.open();

        // Cancel aborts before any import starts and before any results are shown.
        if (result != 0)
          return;

        parentDir = (IContainer)ed.getFirstResult();
      } else {
        // The import targets the parent of the stored folder; for a stored folder Structures/Sales
        // it is Structures.
        parentDir = dbNode.getStructDir().getParent();
      }

      // A final copy is needed because the anonymous Runnable cannot capture the reassigned local.
      final IContainer parentDirRun = parentDir;
      editor.showWaitCursorWhileProgress(new Runnable() {
        public void run() {
          try {
            dbNode.importAllMetaData(editor.getModalProgressMonitor(),
                parentDirRun, null, results);
            dbNode.modified(0);
          } catch (Exception e) {
            // Exceptions are recorded in the results rather than thrown, so the severity check
            // below still runs.
            results.addItem(4, 8, e);
          }
        }
      }, NLS.bind(GuiMessages.DatabaseTypeNodeGuiHandler_ImportingDefs, dbNode),
          2);

      // A clean import leaves severity at zero and shows nothing.
      if (results.getOverallSeverity() > 0) {
        results.setTitle(GuiMessages.DatabaseTypeNodeGuiHandler_ImportResults);
        editor.showResultsView(results);
      }
    }
  };

  /**
   * Returns the same action instance used in the popup.
   */
  public Action getReloadMenuItem() {
    return _reloadMenuItem;
  }

}
