/*
 * Builds the struct editor's Show menu and its status-line area. setActiveEditor binds _structNode
 * and _editor to the newly active editor, sets the title of the show-input action, and shows the
 * status item only when the struct has a rep of a particular runtime type. It then forces the
 * status line to refill. Whenever automatic validation has results, automaticValidationDone
 * triggers another refill, and StructEditorStatusLine.fill rebuilds the error and rules widgets
 * from those results. Test runs pass through selectDocuments, which sets tc._proceedWithRun only
 * when document setup and the save both succeed.
 */
package com.valtano.transform.editor;

import com.valtano.base.BaseMainNode;
import com.valtano.transform.DocumentLocatorReader;
import com.valtano.transform.rep.delimited.DelimitedRepNode;
import com.valtano.transform.runtime.ExecutionStatusImpl;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.MapExecutionContextInternal;
import com.valtano.transform.runtime.MapOrStructRuntimeInternal;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.runtime.StructExecutionRuntimeImpl;
import com.valtano.transform.runtime.rep.DelimitedRepRuntimeImpl;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.StatusLineLayoutData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditorContributorStruct extends AbstractEditorContributor
{
  private static final Logger   _log        = LoggerFactory
                                                .getLogger(EditorContributorStruct.class);

  /**
   * Both colors come from Display.getCurrent(), so this class must first be loaded on the SWT UI
   * thread, where a current display exists. They are system colors owned by the display, and
   * dispose leaves them alone.
   */
  protected static final Color  _badColor   = Display.getCurrent()
                                                .getSystemColor(SWT.COLOR_RED);
  protected static final Color  _okColor    = Display.getCurrent()
                                                .getSystemColor(SWT.COLOR_GREEN);

  /**
   * The struct being edited. setActiveEditor sets it and dispose clears it. It supplies the main
   * node, input rep, project and runtime subject for every other method.
   */
  StructNode                    _structNode;

  /**
   * Created in contributeToStatusLine. setActiveEditor calls setVisible on it directly, so
   * contributeToStatusLine must have run first.
   */
  protected StructEditorStatusLine _statusLineItem;

  protected IStatusLineManager  _slManager;

  // These are variables that indicate that we were able to show the
  // error and rules menu selections so we can test it.
  public static boolean         _testShowRules;

  /**
   * Set to true by StructEditorStatusLine.fill when it adds the error label, and read by tests.
   * Both flags stay true until resetTest runs.
   */
  public static boolean         _testShowErrors;

  /**
   * Called at every editor switch, so the flags reflect only what fill drew after the most recent
   * setActiveEditor.
   */
  public static void resetTest()
  {
    _testShowRules = false;
    _testShowErrors = false;
  }

  @Override
  public void init(IActionBars bars, IWorkbenchPage page)
  {
    // The show-input action exists only when the editor reports this capability. Otherwise it
    // stays null, and later code tests either for null or for the same capability.
    if (_editor.hasCapability(16, 256))
    {
      // The SHOW INPUT menu item
      _actionShowInput = new Action()
      {
        @Override
        public void run()
        {
          uiShowSample(_structNode.getRootElem());
        }
      };
    }
    // The SHOW ... SAMPLE FILE menu item
    _actionSelectInput = new ContextualAction(
      GuiMessages.EditorContributorStruct_SelectSampleDoc,
      4)
    {
      @Override
      public Menu getMenu(Menu parent)
      {
        // The drop-down menu is rebuilt from the current _structNode every time it opens, with the
        // struct passed as both node arguments. The result is kept in _menu.
        _menu = setupMapDocMenu(_structNode, _structNode, parent,
                                1);
        return _menu;
      }
    };

    // The doc-runner action aliases the show-input action, so it is null whenever the capability
    // check failed. Both actions are assigned before super.init runs.
    _actionShowDocRunner = _actionShowInput;
    super.init(bars, page);
  }

  @Override
  public void setActiveEditor(IEditorPart editor)
  {
    resetTest();

    // The cast requires the editor to be an EditorStruct. _editor is taken from the struct node
    // rather than from the part, and both fields are set before super.setActiveEditor runs.
    _structNode = (StructNode)((EditorStruct)editor).getMainNode();
    _editor = (Editor)_structNode.getEditor();
    super.setActiveEditor(editor);

    String title;
    if (supportsDocuments())
    {
      title = GuiMessages.EditorContributorStruct_ShowSelectedSampleDoc;
    }
    else
    {
      title = GuiMessages.EditorContributorStruct_ShowValues;
    }
    if (_actionShowInput != null)
    {
      _actionShowInput.setText(title);
    }

    // Called here so that results already present for the new editor are shown without waiting for
    // the next validation.
    automaticValidationDone();

    // The status item is visible only if the struct has a rep of the type the runtime returns for
    // this code. Otherwise it is hidden, but it stays registered.
    RepNode repNode = _structNode.getRepByType(_editor.getRuntime()
      .getType(173));

    if (repNode == null)
    {
      _statusLineItem.setVisible(false);
    }
    else
    {
      _statusLineItem.setVisible(true);
    }
    // markDirty followed by update(true) makes the status-line manager refill its contributions,
    // which calls fill again with the current results.
    _slManager.markDirty();
    _slManager.update(true);
  }

  /**
   * When we're done with automatic validation, we want to cause the status line items
   * to update so they can reflect the validation results.
   */
  @Override
  protected void automaticValidationDone()
  {
    // _emo is null until an editor object is attached, and then there is nothing to reflect.
    if (_emo == null)
    {
      return;
    }

    ExecutionStatusInternal results = _emo.getAutoResults();
    if (results != null)
    {
      if (_log.isDebugEnabled())
      {
        _log.debug("autoVal: " + results);
      }
      // The refresh is handed to the editor's displaySyncExec rather than run inline. _slManager
      // is re-checked inside because it is null before contributeToStatusLine and after dispose.
      _editor.displaySyncExec(new Runnable()
      {
        public void run()
        {
          if (_slManager != null)
          {
            _slManager.markDirty();
            _slManager.update(true);
          }
        }
      });
    }
  }

  /**
   * A status-line contribution whose widgets are recreated on every fill, so what it shows always
   * matches the latest automatic-validation results.
   */
  protected class StructEditorStatusLine extends ContributionItem
  {
    Composite _statusLine;

    String    _labelText;

    boolean   _ok;

    @Override
    public void dispose()
    {
      super.dispose();
    }

    @Override
    public void fill(Composite parent)
    {
      _statusLine = parent;

      // With no editor object or no results, fill draws nothing. Only _statusLine is recorded.
      if (_emo == null)
      {
        return;
      }

      final ExecutionStatusInternal results = _emo.getAutoResults();
      if (results == null)
      {
        return;
      }

      // The separator's height hint is one line of the status-line font. The GC wraps a native
      // resource, so it is disposed as soon as the metrics are read.
      GC gc = new GC(_statusLine);
      gc.setFont(_statusLine.getFont());
      FontMetrics fm = gc.getFontMetrics();
      final int heightHint = fm.getHeight();
      gc.dispose();
      Label sep = new Label(parent, SWT.SEPARATOR);
      StatusLineLayoutData data;
      data = new StatusLineLayoutData();

      data.heightHint = heightHint;
      sep.setLayoutData(data);

      // The error label and Show Errors button appear only when the results are not OK. The
      // listener captures the final results from this fill, sets their title, and then opens the
      // results view.
      if (!results.isOK())
      {
        CLabel label = new CLabel(_statusLine, SWT.SHADOW_NONE);
        data = new StatusLineLayoutData();

        label.setLayoutData(data);
        label.setText(GuiMessages.EditorContributorStruct_ErrorsInRules);
        label.setBackground(_badColor);
        _testShowErrors = true;

        Button button = new Button(_statusLine, SWT.PUSH);
        data = new StatusLineLayoutData();
        button.setLayoutData(data);
        button.setText(GuiMessages.EditorContributorStruct_ShowErrors);
        button.addListener(SWT.Selection, new Listener()
        {
          public void handleEvent(Event event)
          {
            results.setTitle(GuiMessages.EditorContributorStruct_CurrentErrors);
            _editor.showResultsView(results);
          }
        });

      }
      // The Show Rules button needs a delimited rep whose runtime, cast to
      // DelimitedRepRuntimeImpl, has recorded stop lists. With no delimited rep, the runtime is
      // null and the button is skipped.
      DelimitedRepNode repNode = _emo.getDelimitedRepNode();
      final DelimitedRepRuntimeImpl finalRepRuntime;
      if (repNode == null)
      {
        finalRepRuntime = null;
      }
      else
      {
        finalRepRuntime = (DelimitedRepRuntimeImpl)repNode.getRepRuntime();
      }

      if ((finalRepRuntime != null)
          && (finalRepRuntime.getRecordedStopLists() != null))
      {
        Button button = new Button(_statusLine, SWT.PUSH);
        data = new StatusLineLayoutData();
        button.setLayoutData(data);
        button.setText(GuiMessages.EditorContributorStruct_ShowRules);
        _testShowRules = true;
        button.addListener(SWT.Selection, new Listener()
        {
          public void handleEvent(Event event)
          {
            // The stop lists are read again on each click and displayed through their toString.
            _editor.showMessage(
              GuiMessages.EditorContributorStruct_FlatPastingRules,
              finalRepRuntime.getRecordedStopLists().toString());
          }
        });
      }

    }
  }

  @Override
  public void contributeToStatusLine(IStatusLineManager slManager)
  {
    // Order matters here: super first, then store the manager, add the item, and finally call
    // automaticValidationDone so any existing results fill the new item at once.
    super.contributeToStatusLine(slManager);

    _slManager = slManager;

    _statusLineItem = new StructEditorStatusLine();
    slManager.add(_statusLineItem);
    automaticValidationDone();
  }

  @Override
  protected RepNode getInputRep()
  {
    return _structNode.getEffectiveRep();
  }

  @Override
  protected BaseMainNode getMainNode()
  {
    return _structNode;
  }

  @Override
  protected boolean needsMenu()
  {
    // A menu is needed if either the show-input capability or the document menu item applies. It
    // is false only when both are absent.
    if (!_editor.hasCapability(16, 256)
        &&
        !(needsDocMenuItem(_structNode, 1)))
    {
      return false;
    }

    return true;
  }

  @Override
  public void createShowDocMenuManager()
  {
    // A new MenuManager is created on each call. The show-input entry is added only when that
    // action was created in init.
    _showDocMenuManager = new MenuManager();

    if (_actionShowInput != null)
    {
      _showDocMenuManager
        .add(new AlwaysEnabledAllowedContributionItem(_actionShowInput));
    }
    setupSelectDocMenu(_showDocMenuManager);
  }

  @Override
  protected void setupMenu(IMenuManager menuTest)
  {
    // Guarded by the same capability check that decided in init whether _actionShowInput exists,
    // so the add never receives a null action.
    if (_editor.hasCapability(16, 256))
    {
      menuTest
        .add(new AlwaysEnabledAllowedContributionItem(_actionShowInput));
    }

    setupSelectDocMenu(menuTest);
  }

  protected void setupSelectDocMenu(IMenuManager menuTest)
  {
    // A separator plus the select-sample action, added only when needsDocMenuItem reports that the
    // struct needs document selection.
    if (needsDocMenuItem(_structNode, 1))
    {
      menuTest.add(new Separator());

      menuTest
        .add(new AlwaysEnabledAllowedContributionItem(_actionSelectInput));
    }
  }

  @Override
  protected String getMenuName()
  {
    return GuiMessages.EditorContributorStruct_Show;
  }

  @Override
  protected MapOrStructRuntimeInternal setupMapOrStructRuntime(
                                                               TestContext tc,
                                                               MapExecutionContextInternal ec)
  {
    // Each test run gets a new struct execution runtime, built on the editor's runtime engine and
    // the current struct.
    MapOrStructRuntimeInternal mapRuntime = new StructExecutionRuntimeImpl(
      (RuntimeEngineInternal)_editor.getRuntime(), _structNode);
    return mapRuntime;
  }

  /**
   * Returns the project to be used for the runtime test
   * 
   * @return the IProject
   */
  @Override
  protected IProject getRunningProject()
  {
    return _structNode.getProjectNode();
  }

  @Override
  protected void selectDocuments(TestContext tc)
  {
    // For a struct that shows a document, it is validated into a fresh status, and then input
    // documents of tc._inputDocType are set up. If setup or the save fails, the method returns
    // with _proceedWithRun unchanged. This is the only place it becomes true.
    if (_structNode.isShowDocument())
    {
      _structNode.validate(new ExecutionStatusImpl(_editor.getRuntime()));
      if (!_docViewer.getDocRefSelectionSupport().setupInputDocRefs(
        _structNode, tc._inputDocType))
      {
        return;
      }
    }

    if (!saveBeforeTestRun())
    {
      return;
    }
    tc._proceedWithRun = true;
  }

  @Override
  protected StructNode structFromDocRefType(int docRefType)
  {
    // Every docRefType maps to the single struct being edited.
    return _structNode;
  }

  // /////////////////////////////////////////////////////////////////////////
  // Utility functions
  // /////////////////////////////////////////////////////////////////////////

  public void uiShowSample(ElemNode node)
  {
    // The overloads fill in a null locator reader and then a null rep, all ending in uiShow with
    // the Sample title and the value 1.
    uiShowSample(node, null);
  }

  public void uiShowSample(ElemNode node, DocumentLocatorReader locatorReader)
  {
    uiShowSample(node, locatorReader, null);
  }

  public void uiShowSample(ElemNode node, DocumentLocatorReader locatorReader,
                           RepNode showRep)
  {
    // Read the input, being careful to associate the input with
    // this type

    uiShow(node, GuiMessages.EditorContributorStruct_Sample, showRep,
           locatorReader, 1);
  }

  /*
   * @see IEditorActionBarContributor#dispose
   */
  @Override
  public void dispose()
  {
    super.dispose();
    // Fields are cleared after super.dispose. Any later automaticValidationDone refresh then finds
    // _slManager null and does nothing.
    _structNode = null;
    _statusLineItem = null;
    _slManager = null;
  }
}
