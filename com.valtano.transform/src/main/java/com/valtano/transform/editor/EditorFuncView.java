/*
 * An Eclipse view listing functions for whichever editor is active, with one pane per
 * FunctionViewExtension stacked in a StackLayout. init loads the extensions and insists on a
 * default. createPartControl then builds every pane, shows the default, adds the toolbar actions,
 * applies the persisted favorites filter, switches to the pane matching the active editor, and
 * registers as a part listener. Later part activations switch panes by editor id. The
 * favorites-filter flag lives in the plugin preference store and is pushed to every extension at
 * once.
 */
package com.valtano.transform.editor;

import com.valtano.gui.EnableCommandsForResources;
import com.valtano.transform.TransformPlugin;
import com.valtano.transform.func.FavoriteFunctions;
import com.valtano.transform.func.FavoritesFilter;
import com.valtano.transform.func.FunctionViewExtension;
import com.valtano.transform.func.FunctionViewExtensionManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Show the functions for the active editor window.
 */
public class EditorFuncView extends ViewPart implements TransformPart,
  EnableCommandsForResources, IPartListener
{
  public static final String               ID      = "com.valtano.transform.funcView"; //$NON-NLS-1$

  private static final Logger              _log    = LoggerFactory
                                                     .getLogger(EditorFuncView.class);

  /**
   * The shared Editor from Editor.getOrCreateEditor, set in createPartControl. dispose and
   * partActivated dereference it.
   */
  private Editor                           _editor;

  private Composite                        mainCompo;

  private StackLayout                      stackLayout;

  /**
   * Built in loadExtensions in the order the manager returns. getExtension returns the first pane
   * whose editor id matches.
   */
  private List<InternalExtension>          extensions;

  /**
   * If several extensions claim to be the default, the last one in the loop wins.
   */
  private InternalExtension                defaultExtension;

  /**
   * The pane whose control is on top of the stack. Every change to it is paired with
   * extensionHidden on the old pane and extensionShown on the new one.
   */
  private InternalExtension                topExtension;

  @Override
  public void init(IViewSite site)
    throws PartInitException
  {
    // Extensions are loaded before super.init, so a missing default makes view initialization fail
    // with IllegalStateException.
    loadExtensions();
    super.init(site);
  }

  private void loadExtensions()
  {
    this.extensions = new ArrayList<InternalExtension>();
    List<FunctionViewExtension> loadedExtensions = FunctionViewExtensionManager
      .getInstance().getExtensions();
    for (FunctionViewExtension loadedExtension : loadedExtensions)
    {
      InternalExtension extension = new InternalExtension(loadedExtension);
      this.extensions.add(extension);
      if (loadedExtension.isDefaultExtension())
      {
        this.defaultExtension = extension;
      }
    }
    if (this.defaultExtension == null)
    {
      throw new IllegalStateException(GuiMessages.EditorFuncView_NoDefaultExtension);
    }
  }

  @Override
  public void createPartControl(final Composite parent)
  {
    _editor = Editor.getOrCreateEditor();
    // All widget construction runs inside showWaitCursorWhile with flag 32. It must finish before
    // any part event can reach the view, because the listener is added at its end.
    _editor.showWaitCursorWhile(new Runnable()
    {
      public void run()
      {
        _editor.getPartActions().initPartActions(EditorFuncView.this,
                                                 getViewSite().getActionBars());
        mainCompo = new Composite(parent, SWT.NONE);
        stackLayout = new StackLayout();
        mainCompo.setLayout(stackLayout);
        // Each extension creates its control inside mainCompo. This must happen before
        // stackLayout.topControl can point at any of them.
        for (InternalExtension extension : extensions)
        {
          extension.init(_editor, EditorFuncView.this, mainCompo);
        }
        stackLayout.topControl = defaultExtension.getControl();
        topExtension = defaultExtension;
        topExtension.extensionShown();

        IToolBarManager tbm = getViewSite().getActionBars()
          .getToolBarManager();
        // The FAVORITE FILTER TOGGLE
        IAction filterAction = new Action(
          GuiMessages.EditorFuncView_FilterAction, IAction.AS_CHECK_BOX)
        {
          @Override
          public void run()
          {
            // The new state is derived from the stored preference rather than from the checkbox,
            // so toggling always flips the persisted value.
            boolean active = !isFavoritesFilterActivated();
            setFavoriteFilter(active);
          }
        };
        filterAction.setToolTipText(GuiMessages.EditorFuncView_FilterActionDesc);
        filterAction.setChecked(isFavoritesFilterActivated());
        filterAction.setImageDescriptor(TransformPlugin
          .getImageDescriptor("com.valtano.transform.images.favorite.filter"));
        tbm.add(filterAction);
        // The FAVORITE CLEAR ALL ACTION
        IAction clearAllAction = new Action(
          GuiMessages.EditorFuncView_ClearAllAction, IAction.AS_PUSH_BUTTON)
        {
          @Override
          public void run()
          {
            clearAllFavorites();
          }
        };
        clearAllAction.setToolTipText(GuiMessages.EditorFuncView_ClearAllActionDesc);
        clearAllAction
          .setImageDescriptor(TransformPlugin
            .getImageDescriptor("com.valtano.transform.images.favorite.clearAll"));
        tbm.add(clearAllAction);
        // The EXPAND ALL ACTION
        IAction expandAllAction = new Action(
          GuiMessages.EditorFuncView_ExpandAll, IAction.AS_PUSH_BUTTON)
        {
          @Override
          public void run()
          {
            // Expand and collapse act only on the tree of whichever pane is currently on top.
            topExtension.getTreeViewer().expandAll();
          }
        };
        expandAllAction.setToolTipText(GuiMessages.EditorFuncView_ExpandAll);
        expandAllAction.setImageDescriptor(TransformPlugin
          .getImageDescriptor("com.valtano.transform.images.expandAll"));
        tbm.add(expandAllAction);
        // The COLLAPSE ALL ACTION
        IAction collapseAllAction = new Action(
          GuiMessages.EditorFuncView_CollapseAll, IAction.AS_PUSH_BUTTON)
        {
          @Override
          public void run()
          {
            topExtension.getTreeViewer().collapseAll();
          }
        };
        collapseAllAction.setToolTipText(GuiMessages.EditorFuncView_CollapseAll);
        collapseAllAction.setImageDescriptor(TransformPlugin
          .getImageDescriptor("com.valtano.transform.images.collapseAll"));
        tbm.add(collapseAllAction);

        // Runs after every pane has built its tree, because setFavoriteFilterActive adds or
        // removes filters on each extension's tree viewer.
        setFavoriteFilter(isFavoritesFilterActivated());

        // If no editor is active, or no extension claims its id, the default pane stays on top.
        IEditorPart activeEditor = _editor.getWorkbenchWindow().getActivePage()
          .getActiveEditor();
        if (activeEditor != null)
        {
          InternalExtension extension = getExtension(activeEditor.getEditorSite()
            .getId());
          if (extension != null)
          {
            activateExtension(extension);
          }
        }
        _editor.getWorkbenchWindow().getPartService().addPartListener(EditorFuncView.this);
      }
    }, 32);
  }

  protected void clearAllFavorites()
  {
    // After confirmation, favorites are cleared and refreshed in every extension, not only in the
    // visible pane.
    boolean confirmed = _editor.showQuestion(
      GuiMessages.EditorFuncView_ClearAllTitle,
      GuiMessages.EditorFuncView_ClearAllMessage);
    if (!confirmed)
    {
      return;
    }
    for (InternalExtension extension : extensions)
    {
      extension.getFavoriteFunctions().clearAllFavorites();
      extension.refresh();
    }
  }

  protected void setFavoriteFilter(boolean active)
  {
    // The flag is persisted first and then applied to every extension. Calling this twice with the
    // same value adds or removes the same filter instance each time.
    TransformPlugin.getDefault().getPreferenceStore()
      .setValue("com.valtano.transform.func.filter.favorites", active);

    for (InternalExtension extension : extensions)
    {
      extension.setFavoriteFilterActive(active);
    }
  }

  protected boolean isFavoritesFilterActivated()
  {
    return TransformPlugin.getDefault().getPreferenceStore()
      .getBoolean("com.valtano.transform.func.filter.favorites");
  }

  protected InternalExtension getExtension(String editorId)
  {
    for (InternalExtension extension : extensions)
    {
      // A linear scan that returns null when no extension claims the id. Each extension's
      // getEditorId must be non-null for equals.
      if (extension.getEditorId().equals(editorId))
      {
        return extension;
      }
    }
    return null;
  }

  protected void editorPartActivated(IEditorPart editorPart)
  {
    String editorId = editorPart.getEditorSite().getId();
    InternalExtension extension = getExtension(editorId);
    if (extension != null)
    {
      activateExtension(extension);
    }
  }

  protected void activateExtension(InternalExtension extension)
  {
    // Re-activating the current pane does nothing, so extensionShown is not sent twice. Otherwise
    // mainCompo.layout() is required for the StackLayout to display the new topControl.
    if (this.topExtension == extension)
    {
      return;
    }
    if (this.topExtension != null)
    {
      this.topExtension.extensionHidden();
    }
    this.stackLayout.topControl = extension.getControl();
    this.mainCompo.layout();
    this.topExtension = extension;
    this.topExtension.extensionShown();
  }

  public void refresh()
  {
    if (this.topExtension != null)
    {
      this.topExtension.refresh();
    }
  }

  public void setFocus()
  {
    if (this.topExtension != null)
    {
      this.topExtension.setFocus();
    }
    else
    {
      // With no top pane, focus falls back to the composite.
      this.mainCompo.setFocus();
    }
  }

  @Override
  public void dispose()
  {
    super.dispose();
    // The part listener is removed only while the workbench window exists. Afterwards every
    // extension is disposed and the list is cleared.
    if ( _editor.getWorkbenchWindow() != null)
    {
      _editor.getWorkbenchWindow().getPartService().removePartListener(this);
    }
    if (topExtension != null)
    {
      topExtension.extensionHidden();
    }
    for (InternalExtension extension : extensions)
    {
      extension.dispose();
    }
    extensions.clear();
  }

  public void partActivated(IWorkbenchPart part)
  {
    // Actions are set up on any part activation, but only editor parts can switch the visible
    // pane.
    _editor.getPartActions().setupActions(this);
    if (part instanceof IEditorPart)
    {
      editorPartActivated((IEditorPart)part);
      refresh();
    }
  }

  /**
   * The other part events are ignored. Closing an editor leaves its pane on top until another
   * editor activates.
   */
  public void partBroughtToTop(IWorkbenchPart part)
  {
  }

  public void partClosed(IWorkbenchPart part)
  {
  }

  public void partDeactivated(IWorkbenchPart part)
  {
  }

  public void partOpened(IWorkbenchPart part)
  {
  }

  /**
   * Pairs one extension with its own FavoriteFunctions and a FavoritesFilter, both created once in
   * the constructor. The same filter instance can therefore be added and later removed.
   */
  private static class InternalExtension
  {
    private FunctionViewExtension extension;
    private FavoriteFunctions     favoriteFunctions;
    private FavoritesFilter       favoritesFilter;

    public InternalExtension(FunctionViewExtension extension)
    {
      this.extension = extension;

      this.favoriteFunctions = new FavoriteFunctions(extension);
      this.favoritesFilter = new FavoritesFilter(this.favoriteFunctions);
    }

    public void init(Editor editor, EditorFuncView funcView, Composite compo)
    {
      // The extension gets the editor, the view and its favorites before it is asked to create its
      // control.
      this.extension.init(editor, funcView, this.favoriteFunctions);
      this.extension.createControl(compo);
    }

    public FunctionViewExtension getExtension()
    {
      return this.extension;
    }

    public String getEditorId()
    {
      return this.extension.getEditorId();
    }

    public Control getControl()
    {
      return this.extension.getControl();
    }

    public TreeViewer getTreeViewer()
    {
      return this.extension.getTreeViewer();
    }

    public void extensionShown()
    {
      this.extension.extensionShown();
    }

    public void extensionHidden()
    {
      this.extension.extensionHidden();
    }

    public void refresh()
    {
      this.extension.refresh();
    }

    public void setFocus()
    {
      this.extension.setFocus();
    }

    public FavoriteFunctions getFavoriteFunctions()
    {
      return this.favoriteFunctions;
    }

    public FavoritesFilter getFavoritesFilter()
    {
      return this.favoritesFilter;
    }

    public void setFavoriteFilterActive(boolean active)
    {
      if (active)
      {
        // The filter object created in the constructor is what gets added here and removed below.
        // removeFilter therefore matches the instance that was added.
        this.extension.getTreeViewer().addFilter(this.favoritesFilter);
      }
      else
      {
        this.extension.getTreeViewer().removeFilter(this.favoritesFilter);
      }
    }

    public void dispose()
    {
      this.extension.dispose();
    }
  }
}
