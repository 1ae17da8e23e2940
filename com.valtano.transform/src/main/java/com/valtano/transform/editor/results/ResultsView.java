/*
 * Shows execution problems in a view that stacks one ResultsPanel per execution-status context,
 * where a context id is the id of a ResultsPanelExtension. init loads the extensions and requires
 * exactly one default. createPartControl then builds the default panel and starts listening to
 * part events, so it must run before setExecStatus, show or clear, which compare against
 * currentExecStatusContextId. When a workbench part is activated, the extension that claims it
 * through isExecCtxPart picks the panel to bring to the top, and that panel is created on first
 * use. Statuses are stored per context and summarised as error and warning counts in the content
 * description.
 */
package com.valtano.transform.editor.results;

import com.valtano.base.BaseExecutionStatus;
import com.valtano.transform.Icons;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.GuiMessages;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;
import org.talend.transform.runtime.common.CommonExecutionStatus;
import org.talend.transform.runtime.common.StatusItem;

/**
 * @see IViewPart
 * @see IPartListener
 */
public class ResultsView extends ViewPart implements IPartListener
{
  public static final String ID = "com.valtano.transform.resultsView"; //$NON-NLS-1$

  /** The editor this actions are working with. */
  private Editor _editor;

  /**
   * The most recently activated workbench part other than this view; it is handed to new panels
   * and to the extension's getDescription.
   */
  private IWorkbenchPart activePart;

  private Composite mainCompo;
  private StackLayout stackLayout;

  public static final String VIEW_NAME = "Transformer Problems"; //$NON-NLS-1$

  private static final String NO_PROBLEMS = GuiMessages.ResultsView_NoProblems;

  private IAction showInDialogAction;

  /**
   * The last status passed to setExecStatus for each context id; read by the menu actions and by
   * show.
   */
  private Map<String, CommonExecutionStatus> execStatusMap;

  /**
   * Panels created so far, keyed by context id: the default one in createPartControl, the others
   * lazily in showResultsPanel.
   */
  private Map<String, ResultsPanel> resultPanels;

  /**
   * Id of the single extension whose isDefault is true; the fallback context whenever no other
   * context is current.
   */
  private String defaultExecutionStatusContextId;

  /**
   * Extension id to extension; a later extension with the same id replaces an earlier one.
   */
  private Map<String, ResultsPanelExtension> resultsPanelExtensions;

  /**
   * Null until createPartControl sets it; getCurrentExecStatusContextId falls back to the default
   * meanwhile.
   */
  private String currentExecStatusContextId;

  @Override
  public void init(IViewSite site) throws PartInitException
  {
    this.execStatusMap = new HashMap<>();
    this.resultPanels = new HashMap<>();
    // Throws if the default-extension rule is broken, which fails the view's initialisation before
    // any control is built.
    loadExtensions();
    super.init(site);
  }

  /**
   * Loads the results panel extensions; exactly one of them must be the default
   */
  private void loadExtensions()
  {
    this.resultsPanelExtensions = new HashMap<>();
    List<ResultsPanelExtension> loadedExtensions = ResultsPanelExtensionManager.getInstance().getExtensions();
    // Walks the extensions in registry order. For example, A (default) then B sets the default id
    // to A, while A (default), B, C (default) fails at C with the only-one-default error.
    for (ResultsPanelExtension loadedExtension : loadedExtensions)
    {
      String id = loadedExtension.getId();
      resultsPanelExtensions.put(id, loadedExtension);
      if (loadedExtension.isDefault())
      {
        if (this.defaultExecutionStatusContextId == null)
        {
          this.defaultExecutionStatusContextId = id;
        }
        else
        {
          throw new IllegalStateException(GuiMessages.ResultsView_OnlyOneDefaultExtensionAccepted);
        }
      }
    }
    // Checked after the loop, so a registry with no default, including one with no extensions at
    // all, is rejected.
    if (this.defaultExecutionStatusContextId == null)
    {
      throw new IllegalStateException(GuiMessages.ResultsView_NoDefaultExtension);
    }
  }

  protected String getExecStatusContextId(IWorkbenchPart part)
  {
    // The first extension, in HashMap iteration order, that claims the part wins, so when two
    // extensions both claim a part the choice is not fixed.
    Iterator iterator = resultsPanelExtensions.entrySet().iterator();
    while (iterator.hasNext())
    {
      Map.Entry<String, ResultsPanelExtension> entry = (Map.Entry<String, ResultsPanelExtension>) iterator.next();
      ResultsPanelExtension resultsPanelExtension = entry.getValue();
      if (resultsPanelExtension.isExecCtxPart(part))
      {
        return entry.getKey();
      }
    }
    // An unclaimed part keeps the current context, so activating an unrelated part does not switch
    // panels.
    return getCurrentExecStatusContextId();
  }

  protected String getCurrentExecStatusContextId()
  {
    return currentExecStatusContextId != null ? currentExecStatusContextId : defaultExecutionStatusContextId;
  }

  protected ResultsPanelExtension getCurrentExtension()
  {
    return getExtension(getCurrentExecStatusContextId());
  }

  protected ResultsPanelExtension getExtension(String execStatusCtxId)
  {
    return resultsPanelExtensions.get(execStatusCtxId);
  }

  protected ResultsPanel getCurrentResultsPanel()
  {
    return getResultsPanel(getCurrentExecStatusContextId());
  }

  protected ResultsPanel getResultsPanel(String execStatusCtxId)
  {
    return resultPanels.get(execStatusCtxId);
  }

  protected CommonExecutionStatus getCurrentExecStatus()
  {
    return getExecStatus(getCurrentExecStatusContextId());
  }

  public CommonExecutionStatus getExecStatus(String execStatusCtxId)
  {
    return execStatusMap.get(execStatusCtxId);
  }

  protected class ClearAction extends Action
  {
    /**
     * The field initialiser runs before the constructor body, so the editor is ready for the icon
     * lookup.
     */
    final Editor editor = Editor.getOrCreateEditor();

    ClearAction()
    {
      super(GuiMessages.ResultsView_ClearProblems);
      setImageDescriptor(editor.getIconManager().getImageDescriptor(Icons.REMOVEALL));
    }

    @Override
    public void run()
    {
      clear(true);
    }
  }

  /**
   * With resetExecStatus true, the stored status is passed to its extension's reset, but it stays
   * in execStatusMap. The description is set even when the current context has no panel yet, in
   * which case nothing else happens.
   */
  protected void clear(boolean resetExecStatus)
  {
    setContentDescription(NO_PROBLEMS);

    String execStatusCtxId = getCurrentExecStatusContextId();
    ResultsPanel resultsPanel = getResultsPanel(execStatusCtxId);
    if (resultsPanel == null)
    {
      return;
    }

    if (resetExecStatus)
    {
      CommonExecutionStatus execStatus = getExecStatus(execStatusCtxId);
      if (execStatus != null)
      {
        getExtension(execStatusCtxId).reset(execStatus);
      }
    }

    resultsPanel.clear();
  }

  @Override
  public void setContentDescription(String desc)
  {
    // Appends the current extension's extra text: for example, desc D with extra text X gives "D -
    // X"; a null extra text leaves D unchanged.
    String extraDesc = getCurrentExtension().getDescription(_editor, activePart);
    if(extraDesc != null)
    {
      super.setContentDescription(desc + " - " + extraDesc); //$NON-NLS-1$
    }
    else
    {
      super.setContentDescription(desc);
    }
  }

  @Override
  public void createPartControl(Composite parent)
  {
    _editor = Editor.getOrCreateEditor();
    createActions();

    // Every panel control is a child of mainCompo, and the StackLayout shows only topControl, so
    // switching contexts just changes which child is on top.
    mainCompo = new Composite(parent, SWT.NONE);

    stackLayout = new StackLayout();
    mainCompo.setLayout(stackLayout);

    // The default panel is created and made current before the part listener is added, so
    // partActivated always finds a current context id.
    ResultsPanel resultsPanel = createResultsPanel(mainCompo, defaultExecutionStatusContextId);
    resultPanels.put(defaultExecutionStatusContextId, resultsPanel);

    setCurrentExecStatusContextId(defaultExecutionStatusContextId);
    stackLayout.topControl = resultsPanel.getControl();

    // dispose removes this listener from the same part service.
    _editor.getWorkbenchWindow().getPartService().addPartListener(this);
  }

  protected void showResultsPanel(String execStatusCtxId)
  {
    ResultsPanel resultsPanel = resultPanels.get(execStatusCtxId);
    if (resultsPanel == null)
    {
      // Created on the first display of a context and reused afterwards.
      resultsPanel = createResultsPanel(mainCompo, execStatusCtxId);
      resultPanels.put(execStatusCtxId, resultsPanel);
    }

    stackLayout.topControl = resultsPanel.getControl();
    // Needed after changing topControl so that the StackLayout actually shows the new child.
    mainCompo.layout();

    // Set last so that updateActions sees the newly shown context's extension.
    setCurrentExecStatusContextId(execStatusCtxId);
  }

  protected void setCurrentExecStatusContextId(String execStatusCtxId)
  {
    this.currentExecStatusContextId = execStatusCtxId;
    updateActions();
  }

  protected void updateActions()
  {
    ResultsPanelExtension extension = getCurrentExtension();
    boolean updateMenu = false;

    // Null until createActions runs; createPartControl calls createActions before its first
    // setCurrentExecStatusContextId call.
    if (showInDialogAction != null)
    {
      showInDialogAction.setEnabled(extension.canShowInDialog());
      updateMenu = true;
    }

    if (updateMenu)
    {
      getViewSite().getActionBars().updateActionBars();
    }
  }

  protected ResultsPanel createResultsPanel(Composite parent, String execStatusCtxId)
  {
    ResultsPanelExtension extension = getExtension(execStatusCtxId);
    // The panel receives the part that is active at the moment it is created.
    ResultsPanel panel = new ResultsPanel(_editor, activePart, extension, false, true);
    panel.getControl(parent);
    return panel;
  }

  protected void createActions()
  {
    final Editor editor = Editor.getOrCreateEditor();
    // menu bar
    IMenuManager menuMgr = getViewSite().getActionBars().getMenuManager();

    IAction copyToClipboardAction = new Action(GuiMessages.ResultsView_CopyToClipboard)
    {
      @Override
      public void run()
      {
        // Copies the toString of the status stored for the current context, when one is stored.
        CommonExecutionStatus execStatus = getCurrentExecStatus();
        if (execStatus != null)
        {
          editor.putTextOnClipboard(execStatus.toString());
        }
      }
    };

    menuMgr.add(copyToClipboardAction);

    IAction saveAsFileAction = new Action(GuiMessages.ResultsView_SaveAsFile)
    {
      @Override
      public void run()
      {
        // 1 saves as text
        getCurrentResultsPanel().doSave(1);
      }
    };

    menuMgr.add(saveAsFileAction);

    IAction saveAsXmlAction = new Action(GuiMessages.ResultsView_SaveAsXmlFile)
    {
      @Override
      public void run()
      {
        // 2 saves as XML
        getCurrentResultsPanel().doSave(2);
      }
    };

    menuMgr.add(saveAsXmlAction);

    showInDialogAction = new Action(GuiMessages.ResultsView_ShowProblemsInDialog)
    {
      @Override
      public void run()
      {
        CommonExecutionStatus execStatus = getCurrentExecStatus();
        // Only a BaseExecutionStatus can be shown in the dialog; for any other status the action
        // does nothing.
        if (execStatus instanceof BaseExecutionStatus)
        {
          editor.showResultsDialog(GuiMessages.ResultsView_Problems, (BaseExecutionStatus) execStatus);
        }
      }
    };

    menuMgr.add(showInDialogAction);

    menuMgr.add(new Separator());

    // Menu and toolbar each get their own ClearAction; both clear the current context with its
    // status reset.
    menuMgr.add(new ClearAction());

    menuMgr.add(new Separator());

    menuMgr.add(ActionFactory.PREFERENCES.create(editor.getWorkbenchWindow()));

    // tool bar

    IToolBarManager tbm = getViewSite().getActionBars().getToolBarManager();
    tbm.add(new ClearAction());

    getViewSite().getActionBars().updateActionBars();
  }

  /**
   * Sets the execution status for the default context
   *
   * @param es
   */
  public void setExecStatus(IWorkbenchPart part, CommonExecutionStatus es)
  {
    // Always routes to the default context, whichever part supplied the status.
    setExecStatus(part, defaultExecutionStatusContextId, es);
  }

  public void setExecStatus(IWorkbenchPart part, String execStatusCtxId, CommonExecutionStatus es)
  {
    // Switches panels first so that getCurrentResultsPanel returns the panel for execStatusCtxId;
    // the status is then stored and counted.
    if (!currentExecStatusContextId.equals(execStatusCtxId))
    {
      showResultsPanel(execStatusCtxId);
    }
    getCurrentResultsPanel().setExecStatus(part, es);
    this.execStatusMap.put(execStatusCtxId, es);
    updateCounts(es);
  }

  public void show(IWorkbenchPart part)
  {
    String execStatusCtxId = getExecStatusContextId(part);
    // After init this id is not null, because getExecStatusContextId falls back to the current or
    // the default context.
    if (execStatusCtxId != null)
    {
      this.activePart = part;
      show(execStatusCtxId);
      CommonExecutionStatus execStatus = getExecStatus(execStatusCtxId);
      // Shows the counts for the stored status of that context, or the no-problems text when none
      // was stored.
      updateCounts(execStatus);
    }
  }

  public void show(String execStatusCtxId)
  {
    if (!currentExecStatusContextId.equals(execStatusCtxId))
    {
      showResultsPanel(execStatusCtxId);
    }
  }

  public void clear(String execStatusCtxId)
  {
    // show the panel
    if (!currentExecStatusContextId.equals(execStatusCtxId))
    {
      showResultsPanel(execStatusCtxId);
    }
    // Unlike the Clear action, this passes false, so the stored status is not reset.
    clear(false);
  }

  /**
   * Counts severities over all items and builds the description. For example, severities 2, 4, 64
   * and 1 give 2 errors and 1 warning; with maxErrors 3, the size 4 exceeds it, so the
   * showing-only-first text is appended.
   */
  protected void updateCounts(CommonExecutionStatus execStatus)
  {
    Editor editor = Editor.getOrCreateEditor();
    List statusItems = null;
    if (execStatus != null)
    {
      statusItems = execStatus.getStatusItems();
    }
    // A null status and a status without an item list both show the no-problems text; an empty
    // list falls through and gives an empty count text.
    if (statusItems == null)
    {
      setContentDescription(NO_PROBLEMS);
      return;
    }
    int maxErrors = editor.getPreferenceStore().getInt("com.valtano.transform.maxExecutionStatusSize"); //$NON-NLS-1$
    int warnings = 0;
    int errors = 0;
    int len = statusItems.size();
    for (int i = 0; i < len; i++)
    {
      StatusItem item = (StatusItem) statusItems.get(i);
      // severity 2 is a warning, 4 and 64 are errors
      switch (item.getSeverity())
      {
      case 2:
        warnings++;
        break;
      case 4:
      case 64:
        errors++;
        break;
      default:
        break;
      }
    }
    String limitText = ""; //$NON-NLS-1$
    // A preference value of zero or less turns off the limit notice.
    if (maxErrors > 0 && statusItems.size() > maxErrors)
    {
      limitText = NLS.bind(GuiMessages.ResultsView_showingOnlyFirst, Integer.valueOf(maxErrors));
    }
    String sep = ""; //$NON-NLS-1$
    // The separator appears only when both counts are present, so 3 errors and 1 warning give "3
    // <errors>; 1 <warnings>", while 3 errors alone give "3 <errors>".
    if (errors > 0 && warnings > 0)
    {
      sep = "; "; //$NON-NLS-1$
    }
    setContentDescription((errors > 0 ? (errors + " " + GuiMessages.ResultsView_errors) : "") //$NON-NLS-1$ //$NON-NLS-2$
        + sep + (warnings > 0 ? (warnings + " " + GuiMessages.ResultsView_warnings) : "") + limitText); //$NON-NLS-1$ //$NON-NLS-2$
  }

  @Override
  public void setFocus()
  {
    ResultsPanel resultsPanel = getCurrentResultsPanel();
    if (resultsPanel != null)
    {
      Control control = resultsPanel.getControl();
      if (control != null && !control.isDisposed())
      {
        control.setFocus();
      }
    }
  }

  public CommonExecutionStatus getExecStatus()
  {
    return getCurrentExecStatus();
  }

  @Override
  public void partActivated(IWorkbenchPart part)
  {
    // Ignores its own activation, so focusing this view never changes the shown context.
    if (part == this)
    {
      return;
    }
    this.activePart = part;

    String currentExecStatusCtxId = getCurrentExecStatusContextId();
    String execStatusContextId = getExecStatusContextId(part);
    // Switches only when the claiming context differs from the current one, which avoids a
    // needless relayout.
    if (!currentExecStatusCtxId.equals(execStatusContextId))
    {
      showResultsPanel(execStatusContextId);
    }
  }

  @Override
  public void partBroughtToTop(IWorkbenchPart part)
  {
  }

  @Override
  public void partClosed(IWorkbenchPart part)
  {
  }

  @Override
  public void partDeactivated(IWorkbenchPart part)
  {
  }

  @Override
  public void partOpened(IWorkbenchPart part)
  {
  }

  @Override
  public void dispose()
  {
    this.execStatusMap.clear();
    this.resultPanels.clear();
    this.resultsPanelExtensions.clear();

    // The listener was added through this window's part service in createPartControl, so it is
    // removed the same way when a window is present.
    if (_editor.getWorkbenchWindow() != null)
    {
      _editor.getWorkbenchWindow().getPartService().removePartListener(this);
    }
    super.dispose();
  }
}
