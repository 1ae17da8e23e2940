/*
 * Adds Open and Synchronize actions for a DSQL map file to a context menu, and opens such a file
 * in an editor. Both actions call openDsqlMap. It asks each registered EditorIdProvider for an
 * editor id and opens a DsqlMapEditorInput carrying the sync flag on the active workbench page.
 * Synchronize passes true and is enabled only while isDsqlMapOpened finds no editor for the file.
 */
package com.valtano.transform.editor.dsql;

import com.valtano.base.editor.EditorIdProvider;
import com.valtano.base.editor.EditorIdProviderExtensionManager;
import com.valtano.gui.Messages;
import com.valtano.transform.map.GuiMessages;
import com.valtano.util.Util;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public class DsqlMapPopupMenu {

  private static final String GROUP_OPEN = "group.open";

  /**
   * The menu must already contain the group.open group, since appendToGroup places both actions
   * there.
   */
  public static void fillContextMenu(final IFile dsqlMapFile,
      final IMenuManager menu) {
    // Open
    menu.appendToGroup(GROUP_OPEN, new Action(
        Messages.BaseTypeNodeGuiHandler_Open) {
      @Override
      public void run() {
        openDsqlMap(dsqlMapFile, false);
      }
    });

    // Synchronize
    menu.appendToGroup(GROUP_OPEN, new Action(
        GuiMessages.MapNodeGuiHandler_Synchronize) {
      @Override
      public void run() {
        openDsqlMap(dsqlMapFile, true);
      }

      @Override
      public boolean isEnabled() {
        // Enable only if the dsql map is not open
        return !isDsqlMapOpened(dsqlMapFile);
      }
    });

  }

  public static void openDsqlMap(final IFile dsqlMapFile) {
    openDsqlMap(dsqlMapFile, false);
  }

  public static void openDsqlMap(final IFile dsqlMapFile,
      final boolean syncOnOpen) {
    // Get editor id providers
    final List<EditorIdProvider> editorIdProviders = EditorIdProviderExtensionManager
        .getInstance().getEditorIdProviders();

    // Open a editor based on EditorIdProvider extension
    if (editorIdProviders != null) {
      // Every provider that returns a non-null id gets an editor opened, so with several matching
      // providers the file is opened once per provider; a null list or no match opens nothing.
      for (final EditorIdProvider editorIdProvider : editorIdProviders) {
        final String editorId = editorIdProvider.getEditorId(dsqlMapFile);
        if (editorId != null) {

          // Create input
          final DsqlMapEditorInput editorInput = new DsqlMapEditorInput(
              dsqlMapFile, syncOnOpen);

          // Open
          try {
            final IWorkbenchPage page = getWorkbenchPage();
            page.openEditor(editorInput, editorId);
          } catch (final PartInitException e) {
            Util.impossible(e);
          }
        }
      }
    }
  }

  /**
   * MATCH_INPUT compares editor inputs with equals, so a plain FileEditorInput for the same file
   * also finds editors opened with the DsqlMapEditorInput subclass.
   */
  public static boolean isDsqlMapOpened(final IFile file) {
    final IWorkbenchPage page = getWorkbenchPage();
    final IEditorReference[] refs = page.findEditors(
        new FileEditorInput(file), null, IWorkbenchPage.MATCH_INPUT);

    return refs.length != 0;
  }

  /**
   * Returns the current active workbench page.
   *
   * @return the active page
   */
  @SuppressWarnings("deprecation")
  private static IWorkbenchPage getWorkbenchPage() {
    return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
  }

}
