/*
 * Supplies the Test menu and the Show Document toolbar dropdown for the transform editors, and
 * runs test executions from them. Menu content is rebuilt each time it is shown: the Test menu
 * through setupMenu, the dropdown through createShowDocMenuManager. setupDocMenu and
 * setupMapDocMenu turn doc refs into SWT menus whose items pass the chosen file to the doc viewer.
 * A run starts with a TestContext from uiShow or a subclass, and selectDocuments decides whether
 * it goes ahead. executeTestRun then copies the context's fields and preferences into the
 * runtime's execution context, runs the map under the editor's progress monitor with the project
 * class loader, and routes output by the output doc type; public static fields keep batch input
 * and the last results, cleared by resetTest.
 */
package com.valtano.transform.editor;

import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.Environment;
import com.valtano.base.SAXEventRecorder;
import com.valtano.transform.ClasspathModel;
import com.valtano.transform.DocumentLocatorReader;
import com.valtano.transform.ResourceProperties;
import com.valtano.transform.doc.DocGuiHelper;
import com.valtano.transform.doc.DocHelper;
import com.valtano.transform.doc.DocRefHolder;
import com.valtano.transform.doc.DocRefNode;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.MapExecutionContextInternal;
import com.valtano.transform.runtime.MapOrStructRuntimeInternal;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;
import com.valtano.transform.util.TestExecPropertiesUtil;
import com.valtano.util.StringUtils;
import com.valtano.util.TeeOutputStream;
import com.valtano.util.TeeWriter;
import com.valtano.util.Util;
import com.valtano.util.XmlUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.SubMenuManager;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorActionBarContributor;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.runtime.api.ExecutionHelper;
import org.talend.transform.runtime.api.MapExecutionContext;
import org.talend.transform.runtime.api.RuntimeEngine;

/**
 * Subclasses supply the structs, the runtime setup, the doc-selection step and the Show Document
 * menu content; this class wires them into the workbench and the test run sequence.
 */
public abstract class AbstractEditorContributor extends EditorActionBarContributor
{
  private static final Logger _log = LoggerFactory.getLogger(AbstractEditorContributor.class);

  protected File              _prevTestRunFileInput;

  protected File              _prevTestRunFileOutput;

  protected File              _prevTestRunDir;

  protected Action            _actionShowInput;

  protected Action            _actionShowTestOutput;

  protected Action            _actionShowSampleOutput;

  protected Action            _actionSelectInput;

  protected Action            _actionSelectSampleOutput;

  /**
   * Built in init and added to the toolbar in contributeToToolBar, so init must create it before
   * the base class asks for toolbar contributions.
   */
  protected ActionContributionItem _actionShowDocCI;

  protected IAction           _actionShowDoc;

  /**
   * Nothing in this class assigns it; ShowDocAction.run calls it directly when the toolbar button
   * itself, not its dropdown arrow, is pressed.
   */
  protected IAction           _actionShowDocRunner;

  /**
   * Rebuilt by createShowDocMenuManager each time the dropdown opens; the menu creator's dispose
   * frees it and sets it back to null.
   */
  protected MenuManager       _showDocMenuManager;

  protected String            _xqueryString;

  /**
   * Read by createStreamFromText, which turns it into an input stream; it must be set before that
   * call.
   */
  protected String            _testRunText;

  /**
   * Created in contributeToMenu; setActiveEditor shows or hides it according to needsMenu.
   */
  protected IMenuManager      _testMenuManager;

  /**
   * The manager given to contributeToMenu; its parent is marked dirty and updated whenever a
   * matching editor becomes active, so the Test menu's visibility change takes effect.
   */
  protected SubMenuManager    _topMenuManager;

  /**
   * Looked up once, when the contributor is constructed.
   */
  protected Editor            _editor                = Editor.getEditor();

  /**
   * The active editor, set only when the activated part is an EditorMainObject and cleared in
   * dispose; automatic runs pass their status to it.
   */
  protected EditorMainObject  _emo;

  /**
   * The doc viewer of the active editor; the listeners built in setupDocMenu read it when an item
   * is selected, not when the menu is built.
   */
  protected EditorTestDocViewer _docViewer;

  /**
   * Id of the Test menu, which contributeToMenu inserts right after the "edit" group.
   */
  protected static final String TEST_MENU_ID            = "com.valtano.transform.test";

  // The input to the test (used when in batch mode)
  // instead of prompting the user
  public static String        _testTextAreaInput;

  // Information from results of a test execution (when in batch mode)
  public static MapExecutionContextInternal _testExecContext;

  /**
   * Written near the end of every executeTestRun that is not cancelled and not stopped earlier;
   * being static, they hold the last run across all contributor instances until resetTest.
   */
  public static ExecutionStatusInternal _testExecutionStatus;

  // Options for uiShow()
  protected static final int  SHOW_ERRORS_TO_USER     = 1;

  /**
   * Bit flags for the options argument of uiShow, so they can be combined: SHOW_ERRORS_TO_USER |
   * AUTOMATIC is 3, and 3 & AUTOMATIC gives 2, which is non-zero, so the run counts as automatic.
   */
  protected static final int  AUTOMATIC               = 2;

  /**
   * Clears all three batch-mode statics so a following batch test sees neither the previous input
   * nor the previous results.
   */
  public static void resetTest()
  {
    _testTextAreaInput = null;
    _testExecContext = null;
    _testExecutionStatus = null;
  }

  // /////////////////////////////////////////////////////////////////////
  // Action for the "Show Doc" toolbar menu items
  class ShowDocAction extends Action implements ActionFactory.IWorkbenchAction
  {
    /**
     * Also serves as the disposed flag: after dispose it is null, and then run and a second
     * dispose do nothing.
     */
    private IWorkbenchWindow workbenchWindow;

    /**
     * Both getMenu variants call createShowDocMenuManager first, so the dropdown reflects the doc
     * refs at the moment it opens.
     */
    private final IMenuCreator menuCreator = new IMenuCreator()
                                           {
                                             // Used for the toolbar dropdown; the rebuilt
                                             // manager's own context menu is returned unchanged.
                                             public Menu getMenu(Control parent)
                                             {
                                               createShowDocMenuManager();

                                               return _showDocMenuManager
                                                   .createContextMenu(parent);
                                             }

                                             // Used when the action is shown as a cascade inside
                                             // another menu; the manager's items are filled into a
                                             // new child menu instead of the manager's own menu.
                                             public Menu getMenu(Menu parent)
                                             {
                                               createShowDocMenuManager();

                                               Menu menu = new Menu(parent);

                                               IContributionItem[] items = _showDocMenuManager
                                                   .getItems();

                                               for (int i = 0; i < items.length; i++)
                                               {
                                                 IContributionItem item = items[i];

                                                 IContributionItem newItem = item;

                                                 // Action items in the "Show
                                                 // Doc" toolbar menu are
                                                 // always enabled
                                                 if (item instanceof ActionContributionItem)
                                                 {
                                                   // Wraps only the action items; separators and other
                                                   // items are filled as they are.
                                                   newItem = new AlwaysEnabledAllowedContributionItem(
                                                       ((ActionContributionItem)item)
                                                           .getAction());
                                                 }
                                                 // An index of -1 appends, so the items keep the
                                                 // manager's order.
                                                 newItem.fill(menu, -1);
                                               }

                                               return menu;
                                             }

                                             // Nulling the field makes the next getMenu build a
                                             // fresh manager instead of reusing a disposed one.
                                             public void dispose()
                                             {
                                               if (_showDocMenuManager != null)
                                               {
                                                 _showDocMenuManager.dispose();
                                                 _showDocMenuManager = null;
                                               }
                                             }
                                           };

    /**
     * A null window is rejected at once; installing the menu creator turns the action into a
     * button with a dropdown.
     */
    public ShowDocAction(IWorkbenchWindow window)
    {
      super(GuiMessages.AbstractEditorContributor_ShowDocument);

      if (window == null)
      {
        throw new IllegalArgumentException();
      }
      workbenchWindow = window;
      setMenuCreator(menuCreator);
    }

    /**
     * Safe to call twice: the null window from the first call makes the second return at once.
     */
    public void dispose()
    {
      if (workbenchWindow == null)
      {
        return;
      }

      // Note, this will also dispose of the managed menu items
      menuCreator.dispose();
      workbenchWindow = null;
    }

    /**
     * Does nothing once disposed; otherwise it delegates the button press to _actionShowDocRunner.
     */
    public void run()
    {
      if (workbenchWindow == null)
      {
        return;
      }
      _actionShowDocRunner.run();
    }
  }

  /**
   * An action that is its own menu creator and only supports being shown as a cascade in a menu:
   * getMenu(Control) goes to Util.impossible and returns null. Subclasses build the cascade in
   * getMenu(Menu) and keep it in _menu so dispose can free it.
   */
  abstract class ContextualAction extends Action implements IMenuCreator
  {
    protected Menu _menu;

    public ContextualAction(String name, int style)
    {
      super(name, style);
    }

    /**
     * Empty on purpose: the action only opens its cascade menu and has no run behaviour of its
     * own.
     */
    public void run(IAction action)
    {
    }

    public IMenuCreator getMenuCreator()
    {
      return this;
    }

    public Menu getMenu(Control parent)
    {
      Util.impossible("Not used");
      return null;
    }

    public abstract Menu getMenu(Menu parentMenu);

    /**
     * Frees the last built cascade, if any; the field keeps its value afterwards.
     */
    public void dispose()
    {
      if (_menu != null)
      {
        _menu.dispose();
      }
    }
  }

  ///////////////////////////////////////////////////////////////

  public void init(IActionBars bars, IWorkbenchPage page)
  {
    // Built before super.init because the base init asks for menu and toolbar contributions, and
    // contributeToToolBar adds _actionShowDocCI; ShowDocAction throws if the editor has no
    // workbench window.
    _actionShowDoc = new ShowDocAction(_editor.getWorkbenchWindow());
    _actionShowDocCI = new AlwaysEnabledAllowedContributionItem(
                                                                 _actionShowDoc);
    // Forces the label text to show on the toolbar even when the action has an image.
    _actionShowDocCI.setMode(ActionContributionItem.MODE_FORCE_TEXT);

    super.init(bars, page);
  }

  /**
   * When this editor receives focus, the contributor is notified, so that it
   * may alter the visible actions appropriately.
   */
  @Override
  public void setActiveEditor(IEditorPart editorPart)
  {
    // Other editor parts are ignored, so _emo and _docViewer keep the last matching editor;
    // _testMenuManager must already exist, which contributeToMenu ensures during init.
    if (editorPart instanceof EditorMainObject)
    {
      _emo = (EditorMainObject)editorPart;
      _docViewer = _emo.getDocViewer();

      // needsMenu is a subclass hook that returns true by default.
      _testMenuManager.setVisible(needsMenu());

      // Marking the parent dirty and forcing the update rebuilds the menu bar, so the Test menu
      // appears or disappears at once.
      _topMenuManager.getParent().markDirty();
      _topMenuManager.getParent().update(true /* force */);
    }
  }

  public void contributeToToolBar(IToolBarManager toolBarManager)
  {
    super.contributeToToolBar(toolBarManager);

    // Base contributions come first; the Show Document dropdown is added after them.
    toolBarManager.add(_actionShowDocCI);
  }

  public void contributeToMenu(IMenuManager menuManager)
  {
    super.contributeToMenu(menuManager);

    // The cast requires the workbench to pass a SubMenuManager; setActiveEditor later uses its
    // parent to refresh the menu bar.
    _topMenuManager = (SubMenuManager)menuManager;

    _testMenuManager = new MenuManager(getMenuName(), TEST_MENU_ID);
    menuManager.insertAfter("edit", _testMenuManager);
    // With remove-all-when-shown, the items are removed each time the menu is about to show and
    // the listener repopulates it through setupMenu, so the content follows the current editor
    // state.
    _testMenuManager.setRemoveAllWhenShown(true);
    _testMenuManager.addMenuListener(new IMenuListener() {
      public void menuAboutToShow(IMenuManager manager)
      {
        setupMenu(manager);
      }
    });

    // Gives the menu an item before it is first shown; because of remove-all-when-shown,
    // setupMenu's content replaces it as soon as the menu opens.
    _testMenuManager.add(new Action("Dummy") {
      public void run()
      {
      }
    });
  }

  abstract protected void createShowDocMenuManager();

  /**
   * When there is no input rep, documents count as supported, as the getInputRep contract states.
   */
  protected boolean supportsDocuments()
  {
    if (getInputRep() != null)
    {
      return getInputRep().isSupportsDocuments();
    }

    return true;
  }

  protected String getMenuName()
  {
    return GuiMessages.AbstractEditorContributor_Test;
  }

  protected abstract void setupMenu(IMenuManager manager);

  /**
   * The returned repnode here is supplied here only to determine if the rep
   * supports documents via REP.isSupportsDocuments(). It is not used for any
   * other purpose. If null is returned, documents are assumed to be
   * supported.
   */
  abstract protected RepNode getInputRep();

  abstract protected BaseMainNode getMainNode();

  void setupOutputExprHolder(TestContext tc)
  {
  }

  /**
   * Default keeps the Test menu visible for every matching editor; subclasses override it to hide
   * the menu.
   */
  protected boolean needsMenu()
  {
    return true;
  }

  /**
   * Determine if a menu item is needed for the given doc type.
   */
  protected boolean needsDocMenuItem(DocRefHolder docRefHolder, int type)
  {
    if (!supportsDocuments())
    {
      return false;
    }

    // With capability (16, 2) the item is always needed, because setupDocMenu then adds its two
    // extra items and the submenu can never be empty.
    if (_editor.hasCapability(16, 2))
    {
      return true;
    }
    List docRefs = docRefHolder.getDocRefs(type);

    // More than one doc ref always needs the menu item
    if (docRefs.size() > 1)
    {
      return true;
    }

    // Example: with one doc ref, the result depends on its docs; no refs gives false, and two or
    // more give true without looking at any docs.
    if (docRefs.size() == 0)
    {
      return false;
    }

    // There is only one doc ref, the menu item is needed only if it
    // has at least one doc
    DocRefNode docRef = (DocRefNode)docRefs.get(0);
    // The single ref's docs are looked up against its struct node; an empty list means no submenu
    // is worth showing.
    IResource docs[] = DocHelper.getDocList(docRef, docRef.getStructNode());

    if (docs.length == 0)
    {
      return false;
    }

    return true;
  }

  /**
   * With exactly one doc ref, that ref's doc menu is returned directly, without a wrapping item.
   * With several, each ref gets a cascade item labelled with its elem node's toString and carrying
   * the ref as data; refs without a usable elem node are skipped, so the menu may be empty.
   */
  protected Menu setupMapDocMenu(StructNode structNode,
      final DocRefHolder docRefHolder, Menu parentMenu, int type)
  {
    List docRefs = docRefHolder.getDocRefs(type);

    DocRefNode docRef = null;

    if (docRefs.size() == 1)
    {
      docRef = (DocRefNode)docRefs.get(0);

      // No parent item is passed, so the menu is not attached here; the caller attaches the
      // returned menu.
      return setupDocMenu(docRef, parentMenu, null, type);
    }

    // There is a list of doc refs, each gets its own submenu
    Menu menu = new Menu(parentMenu);

    int len = docRefs.size();
    for (int i = 0; i < len; i++)
    {
      docRef = (DocRefNode)docRefs.get(i);

      MenuItem mi = null;

      if (docRef.getElemNode() == null)
      {
        continue;
      }

      // Protect against the case of menu items which don't have a
      // valid mapping.
      if (docRef.getElemNode() instanceof MapElemNode)
      {
        // A map elem whose own elem node is null has no valid mapping and gets no item.
        if (((MapElemNode)docRef.getElemNode()).getElemNode() == null)
        {
          continue;
        }
      }

      // A CASCADE item only opens a submenu; setupDocMenu attaches that submenu to it through
      // setMenu.
      mi = new MenuItem(menu, SWT.CASCADE);
      mi.setText(docRef.getElemNode().toString());
      mi.setData(docRef);

      setupDocMenu(docRef, menu, mi, type);
    }
    return menu;
  }

  /**
   * Builds one radio item per doc found for the ref, checks the one whose portable full path
   * matches the ref's current doc, and, under capability (16, 2), adds two plain items after them.
   * Selecting any item calls populateDocRef on the current _docViewer with the ref, its main node,
   * the item's data and the doc type.
   */
  protected Menu setupDocMenu(final DocRefNode docRef, Menu parentMenu,
      MenuItem parentMenuItem, final int type)
  {
    Menu menu = new Menu(parentMenu);

    if (parentMenuItem != null)
    {
      parentMenuItem.setMenu(menu);
    }

    // Reads the IFile stored as item data. The read-doc item carries no data, so for it doc is
    // null.
    Listener miListenerFile = new Listener() {
      public void handleEvent(Event event)
      {
        MenuItem mi = (MenuItem)event.widget;
        final IFile doc = (IFile)mi.getData();
        _docViewer.getDocRefSelectionSupport().populateDocRef(docRef, docRef.getMainNode(), doc,
            type, true, 2);
      }
    };

    // Same as the file listener except for the last argument to populateDocRef; its only item
    // carries no data, so doc is always null here.
    Listener miListenerResource = new Listener() {
      public void handleEvent(Event event)
      {
        MenuItem mi = (MenuItem)event.widget;
        final IFile doc = (IFile)mi.getData();
        _docViewer.getDocRefSelectionSupport().populateDocRef(docRef, docRef.getMainNode(), doc,
            type, true, 1);
      }
    };

    BaseMainNode mainNode = docRef.getMainNode();

    // The set drops docs found under both the map and the struct while keeping first-seen order,
    // so map docs come first. Example: map docs [a, b] and struct docs [b, c] give the items a, b,
    // c.
    Set<IResource> allDocs = new LinkedHashSet<IResource>();

    // Map-level docs are added only when the main node is a MapNode and isUseMapForDocs returns
    // false for this ref.
    if (mainNode instanceof MapNode)
    {
      // Don't retrieve docs that don't make sense for this map
      if (!(((MapNode)mainNode).isUseMapForDocs(docRef)))
      {
        allDocs.addAll(Arrays.asList(DocHelper.getDocList(docRef, mainNode)));
      }
    }
    // The variable is reused: from here on it holds the ref's struct node, whose docs are always
    // added.
    mainNode = docRef.getStructNode();

    allDocs.addAll(Arrays.asList(DocHelper.getDocList(docRef, mainNode)));

    for (Iterator<IResource> allDocsI = allDocs.iterator(); allDocsI.hasNext();)
    {
      // The cast requires every listed resource to be an IFile.
      IFile doc = (IFile)allDocsI.next();

      // RADIO items in the same menu are mutually exclusive, so at most the matching path starts
      // checked, and selecting another item moves the check.
      MenuItem mi = new MenuItem(menu, SWT.RADIO);
      mi.addListener(SWT.Selection, miListenerFile);

      if (StringUtils.equals(docRef.getDocFullPath(), doc
          .getFullPath().toPortableString()))
      {
        mi.setSelection(true);
      }

      mi.setData(doc);
      mi.setText(doc.getFullPath().toPortableString());
    }

    // The same capability check as in needsDocMenuItem, which relies on these two items to keep
    // the submenu from being empty.
    if (_editor.hasCapability(16, 2))
    {

      MenuItem mi = new MenuItem(menu, SWT.NONE);
      mi.addListener(SWT.Selection, miListenerResource);
      mi.setText(GuiMessages.AbstractEditorContributor_SelectResource);

      mi = new MenuItem(menu, SWT.NONE);
      mi.addListener(SWT.Selection, miListenerFile);
      mi.setText(GuiMessages.AbstractEditorContributor_ReadDoc);

    }

    return menu;
  }

  public void setPrevTestRunDir(File dir)
  {
    _prevTestRunDir = dir;
  }

  /**
   * References to the editor and its viewer are dropped after the base dispose; setActiveEditor
   * sets them again if the contributor is activated later.
   */
  public void dispose()
  {
    super.dispose();
    _docViewer = null;
    _emo = null;
  }

  /**
   * Must decide tc._proceedWithRun and may change other context fields, such as the doc types and
   * streams; uiShow stops when the flag is left false.
   */
  abstract protected void selectDocuments(TestContext tc);

  protected void automaticValidationDone()
  {
  }

  /**
   * Factory hook; uiShow uses a single recorder as both the show recorder and the output recorder.
   */
  public SAXEventRecorder createEventRecorder()
  {
    return new SAXEventRecorder();
  }

  protected void uiShow(BaseNode node, String inOut, RepNode testRunOutputRep,
      DocumentLocatorReader locatorReader, int type)
  {
    // Without explicit options, errors are shown to the user and the run is not automatic.
    uiShow(node, inOut, testRunOutputRep, locatorReader, type, SHOW_ERRORS_TO_USER);
  }

  /**
   * Prepares a TestContext that compiles and shows the selected node instead of executing the
   * whole map, lets the subclass pick documents, and runs it.
   */
  protected void uiShow(BaseNode node, String inOut, RepNode testRunOutputRep,
      DocumentLocatorReader locatorReader, int type, int options)
  {
    TestContext tc = new TestContext(this, NLS.bind(
        GuiMessages.AbstractEditorContributor_SpaceDocument, inOut), type);

    tc._showOutputToUser = true;
    tc._showElem = true;

    tc._executeMap = false;

    tc._outputStruct = structFromDocRefType(type);

    if (tc._outputStruct != null)
    {
      tc._outputElem = tc._outputStruct.getRootElem();
    }

    // An explicit output rep wins; otherwise the output struct's effective runtime is used, so the
    // output struct must not be null in that case.
    if (testRunOutputRep != null)
    {
      tc._repRuntime = testRunOutputRep.getRepRuntime();
    }
    else
    {
      tc._repRuntime = tc._outputStruct.getEffectiveRepRuntime();
    }

    tc._selectedNode = node;

    tc._locatorReader = locatorReader;

    if ((options & AUTOMATIC) != 0)
    {
      tc._automatic = true;
    }

    // The same recorder object is stored in both fields, so what the run records for output is
    // what gets shown.
    tc._showRecorder = tc._outputRecorder = createEventRecorder();

    // Without a locator reader there is no locator information to use
    if (locatorReader == null)
    {
      // Without a locator reader the output goes to doc type 5, which executeTestRun marks for
      // test display and hands to displayResults after the run.
      tc._outputDocType = 5;
    }

    selectDocuments(tc);

    if (!tc._proceedWithRun)
    {
      return;
    }

    // When the run reaches setup of the execution context, tc._mapEc is set; if getMainNode is
    // null, executeTestRun returns before that and _mapEc stays null.
    executeTestRun(tc);

    // if this is auto and the emo is current, transfer these results
    // to the emo so validation can happen incrementally
    if (((options & AUTOMATIC) != 0) && (_emo != null) && (tc._mapEc != null))
    {
      // Automatic runs give their status to the active editor so it can validate incrementally;
      // nothing is passed when there is no editor or no context was created.
      _emo.setAutoResults(tc._mapEc.getExecutionStatusInternal());
    }
  }

  /**
   * In batch test mode the preset static input is returned without any dialog. Otherwise a
   * resizable, multi-line InputDialog is shown; cancelling returns null, and an empty entry also
   * returns null, so callers treat both alike.
   */
  protected String getTextArea(String currentText, String title)
  {
    if (Environment.isBatchTestMode())
    {
      // This is an automated test run where the input is supplied
      // ahead of time
      return _testTextAreaInput;
    }

    InputDialog id = new InputDialog(_editor.getShell(), title, null,
        currentText, null)
    {
      public void configureShell(Shell shell)
      {
        super.configureShell(shell);
        // Keeps the shell at least 400 by 400 pixels, so the multi-line text area stays usable.
        shell.setMinimumSize(400, 400);
      }

      // SHELL_TRIM gives the dialog a resizable frame with title and window buttons.
      protected int getShellStyle()
      {
        return SWT.SHELL_TRIM;
      }

      protected int getInputTextStyle()
      {
        // Override so we can make the window very large and
        // resizable
        return SWT.MULTI | SWT.BORDER;
      }

      // Replaces the text control's layout data so it fills the dialog area and grows with the
      // shell.
      protected Control createDialogArea(Composite parent)
      {
        Control retValue = super.createDialogArea(parent);

        // This gives the control extra size
        getText().setLayoutData(
            new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL
                | GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL
                | GridData.VERTICAL_ALIGN_FILL));

        return retValue;
      }
    };
    id.open();
    String value = id.getValue();

    // Example: the user clears the field and presses OK, so value is "" and null is returned.
    if (value != null && value.length() == 0)
    {
      return null;
    }

    return value;
  }

  protected InputStream createStreamFromText()
  {
    try
    {
      // Uses the platform default charset; if _testRunText is null, the exception is caught, shown
      // as a temp-file error, and null is returned.
      return new java.io.ByteArrayInputStream(_testRunText.getBytes());
    }
    catch (Exception ex)
    {
      _editor.showError(
          GuiMessages.AbstractEditorContributor_ErrorTempFileCreation, ex);
      return null;
    }
  }

  /**
   * Pending edits are saved first; on failure the error is shown and false is returned, so callers
   * can skip the run.
   */
  public boolean saveBeforeTestRun()
  {
    _log.debug("saveBeforeTestRun");

    // We need to save pending changed before we run the map.
    try
    {
      _editor.preSave();

      return true;
    }
    catch (Exception ex)
    {
      _editor.showError(ex);
      return false;
    }
  }

  /**
   * May return null; uiShow and executeTestRun both look up the output struct through it.
   */
  abstract protected StructNode structFromDocRefType(int type);

  /**
   * Returning null makes executeTestRun stop silently after the execution context is already set
   * up.
   */
  abstract protected MapOrStructRuntimeInternal setupMapOrStructRuntime(
      TestContext tc, MapExecutionContextInternal ec);

  abstract protected IProject getRunningProject();

  protected void createTestCase(TestContext tc)
  {
  }

  /**
   * Loads the init class named in the project's persistent properties with the project class
   * loader, creates it through its no-argument constructor, and calls designExecutionInitialize.
   * Every Throwable is recorded as a status item instead of being thrown, and the context class
   * loader is put back afterwards.
   */
  protected void doDesignerInit(MapExecutionContextInternal ec)
  {
    IProject project = getRunningProject();

    ClassLoader saveClassLoader = Thread.currentThread()
        .getContextClassLoader();

    try
    {
      String className;
      className = _editor.getRuntime().getProjectProperties()
          .getPersistentProperty(project, ResourceProperties.JAVA_INIT_CLASS);
      if (StringUtils.isEmpty(className))
      {
        // Returning here happens before the context class loader is changed, so nothing needs
        // restoring.
        return;
      }
      ClassLoader cl = ClasspathModel.getClassLoader(ec, project,
          saveClassLoader);
      // Code run by the init class looks up classes through the context loader, so it must be the
      // project loader while the class runs.
      Thread.currentThread().setContextClassLoader(cl);
      Class cls = cl.loadClass(className);
      if (!(ExecutionHelper.class.isAssignableFrom(cls)))
      {
        // Records a status item when the loaded class does not implement ExecutionHelper.
        ec.getExecutionStatusInternal().addItem(64, 1307);
      }
      ExecutionHelper di = (ExecutionHelper)cls.newInstance();
      di.designExecutionInitialize();
    }
    catch (Throwable ex)
    {
      // Catching Throwable also covers class-loading and instantiation errors, so a broken init
      // class shows up in the run status instead of aborting the run.
      ec.getExecutionStatusInternal().addItem(64, 1308, ex);
    }
    // Reached both after normal completion and after a caught Throwable, so the thread's original
    // loader comes back in both cases.
    Thread.currentThread().setContextClassLoader(saveClassLoader);
  }

  /**
   * Loads the common test-run execution properties and replaces the context's map with them when
   * any are found, then adds the external map entry. Any exception is shown to the user and the
   * run continues with whatever was set.
   */
  protected void populateExecutionProperties(MapExecutionContext ec)
  {
    // Populate the execution properties, from the prop file
    BaseMainNode mainNode = getMainNode();
    try
    {

      // Common execution properties
      Map<String, Object> execProperties = TestExecPropertiesUtil
          .getTestExecutionProperties(mainNode, TestExecPropertiesUtil
              .getTestRunExecPropsFilename());
      if (execProperties != null)
      {
        ec.setExecutionProperties(execProperties);
      }

      // External map properties
      populateExecPropsExternalMap(ec);
    }
    catch (Exception e)
    {
      _editor.showError(
          GuiMessages.AbstractEditorContributor_TestRunExecPropsError, e);
    }
  }

  /**
   * The external map file is stored as one nested map under a fixed key. This must run after the
   * common properties are set, because setExecutionProperties there would otherwise replace this
   * entry; a map is created when the context has none.
   */
  private void populateExecPropsExternalMap(MapExecutionContext ec)
      throws Exception
  {
    // The external map properties are stored as a single entry in the
    // execution properties
    Map<String, Object> externalMap = TestExecPropertiesUtil
        .getTestExecutionProperties(getMainNode(), TestExecPropertiesUtil
            .getTestRunExecPropsExternalMapFilename());

    if (externalMap != null)
    {
      Map<String, Object> executionProperties = ec.getExecutionProperties();
      if (executionProperties == null)
      {
        executionProperties = new HashMap<String, Object>();
        ec.setExecutionProperties(executionProperties);
      }
      executionProperties.put(
          "org.talend.transform.externalmap", externalMap);
    }
  }

  /**
   * Acts only on output doc type 9, where the stream writes to an external file; it frees the file
   * handle on paths that return before case 9 handles it, and a failed close is only logged.
   */
  private static void closeExternalOutput(TestContext tc, StreamResult sr)
  {
    if (tc._outputDocType != 9 || sr == null
        || (sr.getOutputStream() == null && sr.getWriter() == null))
    {
      return;
    }
    try
    {
      XmlUtils.close(sr);
    }
    catch (IOException ex)
    {
      _log.debug("Closing external output failed", ex);
    }
  }

  /**
   * Stops at once when there is no main node. Otherwise it copies the TestContext into the
   * runtime's execution context, builds the runtime, optionally compiles the selected element,
   * sets up input and output, and runs the map under the progress monitor. It then stores the
   * results in the statics and handles the output according to tc._outputDocType, restoring and
   * closing the class loader in finally.
   */
  public void executeTestRun(TestContext tc)
  {
    if (getMainNode() == null)
    {
      return;
    }

    if (!tc._automatic)
    {
      // Only user-started runs clear the previous status of the main node; automatic runs leave
      // it.
      _editor.forgetExecStatus(getMainNode());
    }

    if (tc._outputStruct == null)
    {
      // uiShow sets the output struct from the doc type passed to it; other callers may leave it
      // null and get it from the output doc type here.
      tc._outputStruct = structFromDocRefType(tc._outputDocType);
    }

    tc._cont = this;

    // Both casts require the editor's runtime to be a RuntimeEngine and its context to be the
    // internal type.
    MapExecutionContextInternal ec = (MapExecutionContextInternal)((RuntimeEngine)_editor
        .getRuntime()).getMapExecutionContext();

    ec.setLocatorReader(tc._locatorReader);
    // The reader and the context are linked both ways so the reader can work with this run's
    // context.
    if (tc._locatorReader != null)
    {
      tc._locatorReader.setExecutionContext(ec);
    }

    ec.setTestCase(tc._testCase);

    // Row and iteration limits come from the preference store, whose integer default is 0 when a
    // preference is unset.
    ec.setMaxRowCount(_editor.getPreferenceStore().getInt(
        "com.valtano.transform.maxRowsToShow"));
    ec
        .setMaxIterCount(_editor.getPreferenceStore().getInt(
            "com.valtano.transform.maxIters"));

    // Mark whether the input comes from the test case
    if (tc._inputDocType == 6)
    {
      ec.setTestCaseInput(true);
    }
    else
    {
      ec.setTestCaseInput(false);
    }
    ec.setTestRun(true);

    ec.setTestContext(tc);

    ec.setUseStructRuntime(tc._useOutputStructRuntime);

    ec.setTestInputFilter(tc._testInputFilter);

    ec.setTestOutputFilter(tc._testOutputFilter);

    ec.setInputRecorder(tc._inputRecorder);

    ec.setOutputRecorder(tc._outputRecorder);

    ec.setSavesObjects(tc._savesObjects);

    // Starts from empty output properties; indentation is added only when the runtime editor asks
    // for pretty-printed test output.
    ec.setOutputProperties(new Properties());

    if (ec.getRuntimeEditor() != null)
    {
      if (ec.getRuntimeEditor().isPrettyPrintTestOutput())
      {
        ec.getOutputProperties().setProperty(
            OutputKeys.INDENT, "yes");
      }
    }
    ec.setShowOutput(tc._showOutputToUser);
    ec.setShowElem(tc._showElem);
    ec.setShowElemRepRuntime(tc._repRuntime);

    // Keep the editor for automatic runs
    if (tc._automatic)
    {
      // Automatic runs ask the context to keep the editor.
      ec.setKeepEditor(true);
    }

    // Execution properties from files are used only when the preference is turned on.
    if (_editor.getPreferenceStore().getBoolean(
        "com.valtano.transform.useTestRunExecProps"))
    {
      populateExecutionProperties(ec);
    }

    // Setup the designer initialize information
    doDesignerInit(ec);

    // Stored before the runtime is built, so uiShow can pass the status to the editor even if
    // setupMapOrStructRuntime returns null below.
    tc._mapEc = ec;

    final MapOrStructRuntimeInternal mapRuntime = setupMapOrStructRuntime(tc,
        ec);
    if (mapRuntime == null)
    {
      // Returns before the class loader is changed and before the statics are written.
      return;
    }
    tc._mapRuntime = mapRuntime;

    // Gather all information for a selection compile
    if (tc._showElem)
    {
      // For a show-element run, automatic output mapping is skipped and only the selected node is
      // compiled against the input struct.
      ec.setSkipAutoOutMap(true);
      StructNode structNode = structFromDocRefType(tc._inputDocType);
      mapRuntime.compileShowElem(ec, tc._selectedNode, structNode);

      // Don't show status for automatic runner
      if (!tc._automatic)
      {
        // For user-started runs, a true result from showRunResults after the compile ends the run
        // there, before any input is set.
        if (tc.showRunResults((ExecutionStatusInternal)ec
            .getExecutionStatus()))
        {
          return;
        }
      }
    }

    // Put the document data into the context
    if (tc._docInStream != null)
    {
      // A prepared input stream wins; the map path and root elem below are set only when no stream
      // exists.
      ec.setSource(new StreamSource(tc._docInStream));
    }
    else
    {
      // if we don't have a stream, look for doc input map paths

      // The input map path
      if (tc._docsMapIn != null)
      {
        // Input doc type 1 reads from the map's input elem and 2 from its output elem; any other
        // type with a map path goes to Util.impossible.
        ec.setTestDocInputMapPath(tc._docsMapIn.getIdentifyingPath());
        switch (tc._inputDocType)
        {
        case 1:
          ec.setTestIoReadRootMapElem(tc._docsMapIn.getInputMapElem());
          break;
        case 2:
          ec.setTestIoReadRootMapElem(tc._docsMapIn.getOutputMapElem());
          break;
        default:
          Util.impossible("Invalid input doc type: " + tc._inputDocType);
        }
      }

      ec.setTestInputDocType(tc._inputDocType);
    }

    StreamResult sr = null;

    // Saved so the finally block can restore it on every exit path, including the early returns
    // inside the try.
    ClassLoader saveClassLoader = Thread.currentThread()
        .getContextClassLoader();

    // We need to set the class loader in case initialization code
    // is executed
    ClassLoader cl = null;
    try
    {
      try
      {
        // Unlike doDesignerInit, the parent here is this class's own loader, not the thread's
        // current context loader.
        cl = ClasspathModel.getClassLoader(ec, getRunningProject(),
            this.getClass().getClassLoader());
      }
      catch (CoreException e1)
      {
        _editor.showError(
            GuiMessages.AbstractEditorContributor_ExceptionDuringTestRun, e1);
        // Returning inside the try still runs finally, which then closes a null loader because cl
        // was never assigned.
        return;
      }
      Thread.currentThread().setContextClassLoader(cl);

      ec.setKeepClasspath(true);

      try
      {
        // We need some sort of output
        switch (tc._outputDocType)
        {
        // Output doc types 0 and 7 need no output setup.
        case 0:
        case 7:
          break;
        case 2:
          // Type 2 writes into the mapped output documents found through tc._docsMapOut.
          ec.setTestDocOutputMapPath(tc._docsMapOut.getIdentifyingPath());
          break;
        case 5:
          // Type 5 also marks the run for test display and then shares the single-stream setup
          // with types 6, 8 and 9.
          ec.setForTestDisplay(true);
          // Fall through
        case 6:
        case 8:
        case 9:
          // Only type 9 opens a file here; the other types pass a null result, and
          // executeSetupWriteToSingleStream supplies the stream.
          if (tc._outputDocType == 9)
          {
            // Create the output stream
            try
            {
              sr = new StreamResult();
              OutputStream os = new BufferedOutputStream(
                  new FileOutputStream(tc._outputFileExternal));
              sr.setOutputStream(os);
            }
            catch (FileNotFoundException e)
            {
              _editor
                  .showError(
                      NLS
                          .bind(
                              GuiMessages.AbstractEditorContributor_ErrorOpeningForOutput,
                              tc._outputFileExternal.getAbsolutePath()), e);
              // Leaves the switch without the single-stream setup; sr stays without a stream, so
              // the close helper and case 9 below treat it as having no output.
              break;
            }
          }
          // The returned result is what the output cases read after the run; for type 8 its stream
          // or writer is unwrapped to the buffered bytes or text.
          sr = tc.executeSetupWriteToSingleStream(ec, mapRuntime, sr);
          break;
        default:
          Util.impossible("Invalid output doc type: " + tc._outputDocType);
        }

        // Run the map while showing progress
        _editor.showWaitCursorWhileProgress(new Runnable() {
          // Cancellation is checked only after the run returns and is noted in tc._cancelled for
          // the code that follows.
          public void run()
          {
            mapRuntime.run(ec);
            if (_editor.getModalProgressMonitor().isCanceled())
            {
              tc._cancelled = true;
            }
          }
        }, NLS.bind(GuiMessages.AbstractEditorContributor_Processing,
            tc._title), 18);
      }
      catch (Exception ex)
      {
        // Errors from the output setup or the run are shown, and processing continues with
        // whatever status the context holds.
        _editor.showError(
            GuiMessages.AbstractEditorContributor_ExceptionDuringTestRun, ex);
      }

      // A cancelled run closes any external file and returns before the statics are written or
      // results are shown.
      if (tc._cancelled)
      {
        closeExternalOutput(tc, sr);
        return;
      }

      ExecutionStatusInternal results = ec.getExecutionStatusInternal();

      // Save this information
      _testExecContext = ec;
      // Kept for batch tests, which read them through the public statics.
      _testExecutionStatus = results;

      // We skip showing failures for automatic runs
      if (!tc._automatic)
      {
        // When showRunResults returns true for a user-started run, the external file is closed and
        // output handling is skipped.
        if (tc.showRunResults(results))
        {
          closeExternalOutput(tc, sr);
          return;
        }
      }

      switch (tc._outputDocType)
      {
      // These types have no output to deliver here; the finally block still restores the class
      // loader.
      case 0:
      case 6:
      case 7:
        return;

      case 5:
      {
        // The context stored in ec, set to tc above, displays the results from the stream result.
        TestContext actualTc = (TestContext)ec.getTestContext();
        actualTc.displayResults(ec, sr);
      }
        break;
      case 8:
      {
        // Find the output we created
        if (sr == null)
        {
          // Without a stream result there is nothing to save.
          break;
        }

        try
        {
          // Closing flushes the buffered output before the bytes or text are read.
          XmlUtils.close(sr);
        }
        catch (IOException ex)
        {
          Util.impossible(ex);
        }

        InputStream is = null;
        String outStr = null;
        byte[] outBytes = null;

        if (sr.getOutputStream() != null)
        {
          // The tee wrapper is unwrapped to its final stream, which must be a
          // ByteArrayOutputStream for the cast to work.
          outBytes = ((ByteArrayOutputStream)TeeOutputStream
              .getUltimateOutputStream(sr.getOutputStream()))
              .toByteArray();
        }
        else
        {
          outStr = TeeWriter.getUltimateWriter(sr.getWriter())
              .toString();
        }

        if ((outStr == null) && (outBytes == null))
        {
          Util.impossible("StreamResult missing OutputStream and Writer");
        }

        try
        {
          if (outStr != null)
          {
            // Text from a writer is turned into bytes with the platform default charset.
            outBytes = outStr.getBytes();
          }

          is = new ByteArrayInputStream(outBytes);
          // IFile.create with force set creates the workspace file from the bytes; it fails with a
          // CoreException if the file already exists, which is shown as a save error.
          tc._docOutNode[0].create(is, true, null);
          MessageDialog
              .openInformation(
                  _editor.getShell(),
                  GuiMessages.AbstractEditorContributor_TestRunCompleteTitle,
                  GuiMessages.AbstractEditorContributor_TestRunComplete
                      + tc._docOutNode[0].getFullPath());

        }
        catch (CoreException e)
        {
          _editor.showError(
              NLS.bind(
                  GuiMessages.AbstractEditorContributor_ErrorSavingForOutput,
                  tc._docOutNode[0]), e);
        }

      }
        break;
      case 2:
      {
        // Each output document gets an info message outside batch mode, a refresh, an editor
        // revert when one is open, an optional representation override, and an opened editor.
        for (int i = 0; i < tc._docOutNode.length; i++)
        {
          if (!Environment.isBatchTestMode())
          {
            MessageDialog
                .openInformation(
                    _editor.getShell(),
                    GuiMessages.AbstractEditorContributor_TestRunCompleteTitle,
                    GuiMessages.AbstractEditorContributor_TestRunComplete
                        + tc._docOutNode[i].getFullPath());
          }

          try
          {
            // If this does not occur, the Map editor won't automatically
            // refresh
            // even though we have updated an existing file
            tc._docOutNode[i].refreshLocal(IResource.DEPTH_ZERO, null);
          }
          catch (CoreException e)
          {
            _editor
                .showError(
                    GuiMessages.AbstractEditorContributor_ProblemRefreshing, e);
          }

          // If an editor is already open on this file, revert it to its
          // saved state so it shows the new output
          IEditorInput editorInput = new FileEditorInput(tc._docOutNode[i]);
          // The cast requires any editor found for the file to be an AbstractTextEditor; reverting
          // reloads the new content from disk.
          IEditorPart editor = _editor.getWorkbenchWindow().getActivePage()
              .findEditor(editorInput);
          if (editor != null)
          {
            ((AbstractTextEditor)editor).doRevertToSaved();
          }

          // Now override the document representations
          if (tc._outputDocType == 2)
          {
              // The representation is changed only when the doc currently reports rep type 0 and
              // an output rep runtime exists; the struct rep of the same type is then assigned, if
              // the struct has one.
              if (DocHelper.getRepTypeForDoc(tc._docOutNode[i],
                  ec.getExecutionStatusInternal(), _editor.getRuntime()) == 0)
              {
                if (tc._outputRepRuntime != null)
                {
                  // Set the representation of the document to the one
                  // of the output rep type
                  StructNode structNode = tc._docOutRef[i].getStructNode();
                  RepNode repNode = structNode.getRepByType(tc._outputRepRuntime
                      .getRepType());
                  if (repNode != null)
                  {
                    DocHelper.setRepTypeForDoc(tc._docOutNode[i], repNode, ec
                        .getExecutionStatusInternal());
                  }
                }
              }
          }

          // Opens or brings forward an editor on the output document.
          DocGuiHelper.openEditor(_editor, tc._docOutNode[i]);
        }

      }
        break;
      case 9:
      {
        // The file is closed so its buffer is written; a run with errors (or a file that could not
        // be opened, already reported) has written no output: the file is removed, not announced.
        if (sr == null || (sr.getOutputStream() == null && sr.getWriter() == null))
          break;
        // Example: an overall severity of 4 or more leaves written false, so the file is deleted
        // and an error is shown instead of the completion message.
        boolean written = results.getOverallSeverity() < 4;
        try
        {
          XmlUtils.close(sr);
        }
        catch (IOException ex)
        {
          // A failed close also counts as not written, since the file contents may be incomplete.
          written = false;
        }
        if (!written)
        {
          // Removes the partial file so no output remains from a failed run.
          tc._outputFileExternal.delete();
          _editor.showError(NLS.bind(
              GuiMessages.AbstractEditorContributor_ErrorSavingForOutput,
              tc._outputFileExternal.getAbsolutePath()));
          break;
        }
        // Batch test mode suppresses the completion dialog.
        if (!Environment.isBatchTestMode())
        {
          MessageDialog.openInformation(_editor.getShell(),
              GuiMessages.AbstractEditorContributor_TestRunCompleteTitle,
              GuiMessages.AbstractEditorContributor_TestRunComplete
                  + tc._outputFileExternal.getAbsolutePath());
        }
      }
        break;
      default:
        Util.impossible("Invalid output doc type: " + tc._outputDocType);
      }
    } finally
    {
      // Reset the class loader on error or when we open the editor.
      Thread.currentThread().setContextClassLoader(saveClassLoader);
      // Runs on every exit from the try, including the early returns above; cl is null when the
      // class loader could not be created.
      ClasspathModel.closeClassLoader(cl);
    }

  }
}
