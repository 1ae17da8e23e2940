/*
 * Provides the map editor: an input tree and an output tree of map elements side by side, with a
 * middle panel where lines joining mapped input and output elements are rendered by a
 * LineHandlerDelegate. createComponents builds the struct and rep links, the filler and line
 * panels and the listeners on top of the two-tree layout that EditorTwoTree supplies.
 * refreshSubclass copies tree roots, side labels and the show-only-visible flags from the MapNode.
 * Those cached flags and each tree's expanded state drive isHidden and the computeLines methods,
 * which feed LineHandlerDelegate.addLinePair. The mapLines preference chooses no lines, lines for
 * the selection only, or lines for every visible element. updateSize keeps both side panels at
 * least SASH_LIMIT pixels wide when a sash is dragged or the split is resized.
 */
package com.valtano.transform.editor;

import com.valtano.base.BaseNode;
import com.valtano.base.IBaseTree;
import com.valtano.base.NodeSelectListener;
import com.valtano.base.PasteException;
import com.valtano.gui.GuiTree;
import com.valtano.gui.Messages;
import com.valtano.gui.NodeSelectDialog;
import com.valtano.gui.VisibleChangeListener;
import com.valtano.transform.expr.ExprNode;
import com.valtano.transform.map.MapElemLabelAndContentProvider;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapElemRef;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.map.MapNodeImpl;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;
import com.valtano.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Node Editor based on a tree
 */

public class EditorMap extends EditorTwoTree
    implements
        VisibleChangeListener, LineHandlerDelegate.LineHandlerBoss
{
  private final static Logger _log = LoggerFactory.getLogger(EditorMap.class);

  public final static String ID = "com.valtano.transform.mapEditor"; //$NON-NLS-1$

  /**
   * Taken from Display.getCurrent(), which yields null off the UI thread, so the editor has to be
   * constructed on the UI thread; getLineColor returns this colour for every line.
   */
  protected Color _lineColor = Display.getCurrent().getSystemColor(
                                           SWT.COLOR_DARK_RED);

  /**
   * Line styles handed out by getLineStyle: expression type 6 gets LINE_VALUE_STYLE and any other
   * type gets LINE_ITER_STYLE. The two widths are returned by getLineStandardWidth and
   * getLineSelectedWidth.
   */
  protected final static int LINE_VALUE_STYLE = 1;
  protected final static int LINE_ITER_STYLE = 2;
  protected final static int LINE_STANDARD_WIDTH = 2;
  protected final static int LINE_SELECTED_WIDTH = 4;

  /**
   * Side selectors passed to createRepListener to choose whether the input or the output rep link
   * is handled.
   */
  private static final int INPUT_REP = 0;
  private static final int OUTPUT_REP = 1;

  /**
   * Area to display the input struct, rep, output struct, rep
   */
  protected Link _labelInputStruct;
  protected Link _labelInputRep;
  protected Link _labelOutputStruct;
  protected Link _labelOutputRep;

  /**
   * Minimum width in pixels that updateSize tries to keep for each side panel; the extra 10 pixels
   * added to it in updateSize is the smallest middle panel width.
   */
  private static final int SASH_LIMIT = 150;

  protected Label _labelXslFile;

  protected NodeSelectListener _nodeSelectListener;

  protected IEclipsePreferences.IPreferenceChangeListener _prefsChangeListener;

  protected LineHandlerDelegate _lineHandler;

  /**
   * Copies of the map node's show-only-visible flags, written in refreshSubclass and read by
   * isHidden and the line walks; between refreshes they can differ from the map node, which
   * isShowOnlyVisible reads directly.
   */
  protected boolean _showOnlyVisibleInput;
  protected boolean _showOnlyVisibleOutput;

  /**
   * Kept in fields so the split's dispose listener can remove exactly the instances that were
   * added.
   */
  private Listener sashListener;
  private Listener initSashListener;

  /**
   * Set once a sash of the split has been captured; until then updateSize returns at once, because
   * sashTab is not filled yet.
   */
  private boolean initSash;

  /**
   * Holds the split's sashes in child order; updateSize treats entry 0 as the left sash and entry
   * 1 as the right one. Set to null when the split is disposed.
   */
  private Sash[] sashTab;

  private boolean _externalJavaBuildDone;

  /**
   * Side flag for isShowOnlyVisible and setIoBorders: INPUT selects the input side and !INPUT the
   * output side.
   */
  protected final static boolean INPUT = true;


  /**
   * Turns on expression support and builds the line handler at construction, so it already exists
   * when createComponents hands it the line panel.
   */
  public EditorMap()
  {
    _supportsExprs = true;

    _treeNamePrefix = GuiMessages.EditorMap_MapSpace;

    _lineHandler = new LineHandlerDelegate(_editor, this);

  }

  /**
   * The main node is expected to be a MapNode; the casts of _mainNode throughout the editor rely
   * on this.
   */
  public Class getExpectedClass()
  {
    return MapNode.class;
  }

  public void init(IEditorSite site, IEditorInput input)
      throws PartInitException
  {
    // Runs before _mainNode is read and cast to MapNodeImpl below.
    super.init(site, input);

    MapNodeImpl mapNode = (MapNodeImpl)_mainNode;

    // Stored results from the last validation reach the editor's execution status only when their
    // overall severity is above zero; null results or severity zero add nothing.
    if (mapNode.getLastValidatedResults() != null
        && mapNode.getLastValidatedResults().getOverallSeverity() > 0)
      {
        _editor.addExecStatus(_mainNode,
                              (ExecutionStatusInternal)mapNode.getLastValidatedResults());
      }

    // Open the functions view
    site.getPage().showView("com.valtano.transform.funcView", null,
                            IWorkbenchPage.VIEW_VISIBLE);
  }

  /**
   * Asks the editor for a struct and pastes it into the given tree's side of the map at position
   * 0; a null result from the selection does nothing.
   */
  protected void selectStruct(GuiTree tree, String dialogTitle)
  {
    StructNode structNode= _editor.selectStruct(dialogTitle);
    if (structNode != null)
      {
        try
        {
          _mainNode.doPaste(
                            tree,
                            structNode,
                            0,
                            -1,
                            null,
                            null);
        }
        catch (PasteException exp)
        {
          // PasteException is unchecked, as it is rethrown here without a throws clause;
          // exceptions flagged for the user are shown as an error and any other goes back to the
          // caller.
          if (!exp.isShowUser())
            throw exp;
          getEditor().showError(exp);
        }
      }
  }

  protected void createComponents(Composite parent)
  {
    // The drop texts, popup types and extra Select actions for empty trees are all assigned before
    // super.createComponents is called.
    _initialTextInput = GuiMessages.EditorMap_DropInputHere;
    _initialTextOutput = GuiMessages.EditorMap_DropOutputHere;

    _initialPopupTypeInput = _mainNode.getRuntime().getType(190);
    _initialPopupTypeOutput = _mainNode.getRuntime().getType(190);
    // Each action opens the struct selection for its own side and pastes into that side's tree
    // through selectStruct.
    _initialPopupExtraItemInput =
      new Action(GuiMessages.EditorMap_SelectInputDots)
      {
        @Override
        public void run()
        {
          selectStruct(_treeInput, GuiMessages.EditorMap_SelectInput);
        }
      };

    _initialPopupExtraItemOutput =
      new Action(GuiMessages.EditorMap_SelectOutputDots)
      {
        @Override
        public void run()
        {
          selectStruct(_treeOutput, GuiMessages.EditorMap_SelectOutput);
        }
      };

    super.createComponents(parent);

    // Top filler matching the height of the first control of the input panel
    final Composite fillerTop = new Composite(_panelMiddle, SWT.NONE);
    GridData gd = new GridData(SWT.NONE);
    // The first child of the input panel is the height reference for both the top and bottom
    // fillers, so the line panel between them is offset by that control's height at each end.
    Control fillerRefControl = _panelInput.getChildren()[0];
    gd.heightHint = fillerRefControl.getBounds().height;
    fillerTop.setLayoutData(gd);

    // The panel where the lines are rendered
    Composite linePanel = new Composite(_panelMiddle, SWT.BORDER);
    gd = new GridData(GridData.FILL_BOTH);
    linePanel.setLayoutData(gd);
    // Matches the input tree's background so the line panel looks continuous with the trees.
    linePanel.setBackground(_treeInput.getSwtTree().getBackground());

    // Must be created before the listeners are active so
    // the line prefs changed listener is active before the tree one
    _lineHandler.createComponents(linePanel, _treeInput, _treeOutput);

    final Composite fillerbottom = new Composite(_panelMiddle, SWT.NONE);
    gd = new GridData(SWT.NONE);
    gd.heightHint = fillerRefControl.getBounds().height;
    fillerbottom.setLayoutData(gd);

    // Update the heights of the filler composites
    fillerRefControl.addListener(SWT.Resize, new Listener() {
      public void handleEvent(Event event) {
        // Both fillers follow the reference control's height on every resize; the top filler is
        // passed in while the bottom one is reached through the enclosing final variable.
        int fillerSize = fillerRefControl.getBounds().height;
        updateFillerSize(fillerTop, fillerSize);
      }

      private void updateFillerSize(Composite filler, int fillerSize) {
        GridData gd = new GridData(SWT.NONE);
        gd.heightHint = fillerSize;
        filler.setLayoutData(gd);

        GridData gdBottom = new GridData(SWT.NONE);
        gdBottom.heightHint = fillerSize;
        fillerbottom.setLayoutData(gdBottom);

      }
    });

    _treeInput.setType(3);
    // Both trees use the same provider class but each gets its own instance bound to this editor.
    _treeInput.setContentProvider(new MapElemLabelAndContentProvider(this));

    _treeOutput.setType(4);
    _treeOutput.setContentProvider(new MapElemLabelAndContentProvider(this));

    // Clicking either struct link shows that side's struct in the editor through showNode.
    Listener lInput = new Listener() {
      public void handleEvent(Event e)
      {
        _editor.showNode(((MapNode)_mainNode).getInputStruct(), 9);
      }
    };

    Listener lOutput = new Listener() {
      public void handleEvent(Event e)
      {
        _editor.showNode(((MapNode)_mainNode).getOutputStruct(), 9);
      }
    };

    // The struct links are appended to the side panels after the base components, so they follow
    // the existing children in each panel.
    _labelInputStruct= new Link (_panelInput, SWT.NONE);
    _labelInputStruct.addListener(SWT.Selection, lInput);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    _labelInputStruct.setLayoutData(gd);

    _labelOutputStruct = new Link(_panelOutput, SWT.NONE);
    _labelOutputStruct.addListener(SWT.Selection, lOutput);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    _labelOutputStruct.setLayoutData(gd);

    // Reacts only to changes of the map-lines key; every other preference change is ignored.
    _prefsChangeListener = new IEclipsePreferences.IPreferenceChangeListener() {
      public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event)
        {
          if (event.getKey().equals("com.valtano.transform.mapLines")) //$NON-NLS-1$
            linePrefsChanged();
        }
    };

    // The line panel's context menu offers only the workbench Preferences action.
    MenuManager mm = new MenuManager();
    mm.add(ActionFactory.PREFERENCES.create(_editor.getWorkbenchWindow()));
    linePanel.setMenu(mm.createContextMenu(linePanel));

    _editor.getEditorPrefs().getStorePreferences()
        .addPreferenceChangeListener(_prefsChangeListener);

    // Applies the current map-lines setting once now, since the listener only fires on later
    // changes.
    linePrefsChanged();

    // Resizes of either side panel serve as the first point where the split's sashes can be found;
    // once initSashTab succeeds, later calls return without doing anything.
    initSashListener = new Listener() {
      public void handleEvent(Event event) {
        // The sashes are already effective at this point
        initSashTab();
      }
    };
    _panelInput.addListener(SWT.Resize, initSashListener);
    _panelOutput.addListener(SWT.Resize, initSashListener);

    // Every resize of the split reapplies the minimum-width rules in updateSize.
    sashListener = new Listener() {
      public void handleEvent(Event event) {
        updateSize();
      }
    };
    _splitInputOutput.addListener(SWT.Resize, sashListener);
    // When the split goes away, detaches the listeners added above and this dispose listener
    // itself, and drops the sash references.
    _splitInputOutput.addDisposeListener(new DisposeListener() {

      public void widgetDisposed(DisposeEvent e) {
        _panelInput.removeListener(SWT.Resize, initSashListener);
        _panelOutput.removeListener(SWT.Resize, initSashListener);
        _splitInputOutput.removeListener(SWT.Resize, sashListener);
        _splitInputOutput.removeDisposeListener(this);
        sashTab = null;
      }
    });
  }

  /**
   * Captures the split's sashes in child order into a two-slot array and adds a selection listener
   * to each, so dragging a sash runs updateSize. initSash becomes true as soon as one sash is
   * found; if none exist yet, a later panel resize tries again.
   */
  private void initSashTab() {
    if (!initSash) {
      Control[] comps = _splitInputOutput.getChildren();
      sashTab = new Sash[2];

      int i = 0;
      for (Control comp : comps) {
        if (comp instanceof Sash) {
          Sash sash = (Sash) comp;
          sashTab[i] = sash;
          i++;
          sash.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
              updateSize();
            }
          });

          initSash = true;
        }
      }
    }
  }

  /**
   * Recomputes the three split weights as percentages of the split's client width so both side
   * panels stay at least SASH_LIMIT pixels wide and the middle keeps a share worth about 10
   * pixels. Example: total 400 gives minimumMiddlePercent = round(10 / 400 * 100) = round(2.5) =
   * 3.
   */
  private void updateSize() {
    if (initSash) {

      int total = _splitInputOutput.getClientArea().width;
      int minimumMiddlePercent = Math.round((float) 10 /
                                            (float) total * 100f);

      int leftSashX = sashTab[0].getBounds().x;
      int leftPanelWidth = leftSashX;

      /* is there sufficient room for the three panels */
      if (total < SASH_LIMIT * 2 + 10) {
        int size = (total - 10) / 2;

        int min = Math.round((float) size / (float) total * 100f);

        _splitInputOutput.setWeights(new int[] { min,
                                                 100 - 2 * min,
                                                 min });

        // Layout is queued with asyncExec, so it runs after the current resize or sash event has
        // been handled.
        Display.getDefault().asyncExec(new Runnable() {
          public void run() {
            _splitInputOutput.layout();
          }
        });
      } else {
        // Left panel too narrow: it is given SASH_LIMIT as a percentage, the right keeps a share
        // taken from its current weight divided by 10, and the middle gets the rest, raised to
        // minimumMiddlePercent at the right panel's expense if needed. Example: total 400 gives
        // leftSashPercent = round(37.5) = 38.
        if (leftPanelWidth < SASH_LIMIT &&
            total > 10 + 2 * SASH_LIMIT) {
          int leftSashPercent = Math.round((float) SASH_LIMIT /
                                           (float) total * 100f);

          int rightPanelPercent = _splitInputOutput.getWeights()[2] / 10;

          int middlePercent = 100 - (rightPanelPercent + leftSashPercent);
          if (middlePercent < minimumMiddlePercent) {
            middlePercent = minimumMiddlePercent;
            rightPanelPercent = 100 - (leftSashPercent + middlePercent);
          }

          _splitInputOutput.setWeights(new int[] { leftSashPercent,
                                                   middlePercent,
                                                   rightPanelPercent });

          Display.getDefault().asyncExec(new Runnable() {
            public void run() {
              _splitInputOutput.layout();
            }
          });

        }
        // Mirror of the left-side rule for the right panel, whose width is the total minus the
        // right sash's x position.
        int rightSashX = sashTab[1].getBounds().x;

        int rightPanelWidth = total - rightSashX;
        if (rightPanelWidth < SASH_LIMIT &&
            total > 10 + 2 * SASH_LIMIT) {
          int rightSashPercent = Math.round((float) SASH_LIMIT /
                                            (float) total * 100f);
          int leftPanelPercent = _splitInputOutput.getWeights()[0] / 10;

          int middlePercent = 100 - (leftPanelPercent + rightSashPercent);
          if (middlePercent < minimumMiddlePercent) {
            middlePercent = minimumMiddlePercent;
            leftPanelPercent = 100 - (rightSashPercent + middlePercent);
          }

          _splitInputOutput.setWeights(new int[] { leftPanelPercent,
                                                   middlePercent,
                                                   rightSashPercent });

          Display.getDefault().asyncExec(new Runnable() {
            public void run() {
              _splitInputOutput.layout();
            }
          });

        }
      }
    }
  }

  /**
   * Reads the map-lines preference, adjusts the side panel margins to match, passes the value to
   * the line handler and lays the split out again.
   */
  protected void linePrefsChanged()
  {
    int mapLines = _editor.getPreferenceStore().getInt("com.valtano.transform.mapLines"); //$NON-NLS-1$
    if (_log.isDebugEnabled())
      _log.debug("linePrefsChanged: " + mapLines); //$NON-NLS-1$

    // Set the grid layouts according to whether we are drawing
    // lines or not
    switch (mapLines)
      {
        // Value 0, for which computeLines adds no lines, gives each side panel a 5-pixel margin on
        // both edges.
        case 0 :
          _inputLayout.marginWidth = 5;
          _inputLayout.marginLeft = 0;
          _inputLayout.marginRight = 0;
          _outputLayout.marginWidth = 5;
          _outputLayout.marginRight = 0;
          break;

        case 1 :

        // Values 1 and 2 share one layout: the margin moves to the outer edges only, input on the
        // left and output on the right, so the tree edges facing the line panel have no gap. Any
        // other value leaves the margins unchanged but is still passed to the line handler.
        case 2 :
          _inputLayout.marginWidth = 0;
          _inputLayout.marginLeft = 5;
          _outputLayout.marginWidth = 0;
          _outputLayout.marginRight = 5;
          break;

      }

    _lineHandler.linePrefsChanged(mapLines);
    _splitInputOutput.layout();
  }

  /**
   * Override to make all the components
   */
  protected void createTopOfPanelComponents()
  {

    // Each rep link sits in its own side panel and gets a separate listener from
    // createRepListener.
    _labelInputRep= new Link (_panelInput, SWT.NONE);
    Listener lInputRep = createRepListener(INPUT_REP);
    _labelInputRep.addListener(SWT.Selection, lInputRep);
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    _labelInputRep.setLayoutData(gd);

    _labelOutputRep= new Link(_panelOutput, SWT.NONE);
    Listener lOutputRep = createRepListener(OUTPUT_REP);
    _labelOutputRep.addListener(SWT.Selection, lOutputRep);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    _labelOutputRep.setLayoutData(gd);
  }

  /**
   * Builds the click handler for one side's rep link. It offers the children of the current rep's
   * parent in a NodeSelectDialog; if the user confirms, the first result is taken as the new rep,
   * stored on the map for that side, the map is marked modified and the editor refreshed.
   */
  private Listener createRepListener(final int type) {

    return new Listener() {
      public void handleEvent(Event event)
      {
        MapNode mapNode = (MapNode)_mainNode;
        RepNode currentRepNode = type == OUTPUT_REP ?
            mapNode.getOutputRep() : mapNode.getInputRep();
        BaseNode _rootNode = currentRepNode.getParentBaseNode();

        // This should not happen - but just in case!
        if (_rootNode.getChildCount() == 0)
          {
            _rootNode.getEditor().showWarning(Messages.BaseNodeEditor_NoEntries);
            return;
          }

        NodeSelectDialog ed = new NodeSelectDialog(_rootNode,
                                                   type == OUTPUT_REP ? com.valtano.transform.map.GuiMessages.MapNodeForm_SelectOutputRep
                                                       : com.valtano.transform.map.GuiMessages.MapNodeForm_SelectInputRep,
                                                       32);

        int result = ed.open();
        if (result == Window.OK)
          {
            RepNode repNode = (RepNode)ed.getFirstResult();
            // Choosing the rep already in use changes nothing, so the map is not marked modified.
            if (repNode != currentRepNode)
              {
                if (type == OUTPUT_REP)
                  mapNode.setOutputRep(repNode);
                else
                  mapNode.setInputRep(repNode);
                mapNode.modified(0);
                refresh();
              }
          }
      }
    };
  }

  /**
   * Reads the flag straight from the map node, whereas the line code works from the copies cached
   * in refreshSubclass.
   */
  public boolean isShowOnlyVisible(boolean input)
  {
    MapNode mapNode = ((MapNode)_mainNode);
    if (input)
      return mapNode.isInputShowOnlyVisibleElems();

    return mapNode.isOutputShowOnlyVisibleElems();
  }

  protected int getCapabilityCategory()
  {
    return 10;
  }

  /**
   * Writes one side's labels. The rep link text starts from side and, when a rep exists, appends
   * its name as a link; in show-only-visible mode the whole text is bound into the
   * EditorMap_ShowingOnlyVisibleELems message. Example: side Input with rep R1 gives Input
   * (<a>R1</a>) before binding.
   */
  protected void setIoBorders(Link structLabel, Link repLabel, StructNode structNode,
                              RepNode repNode, String side, boolean input)
  {
    if (_log.isDebugEnabled())
      {
        _log.debug("setIoBorders: " + structLabel + " struct: " + structNode); //$NON-NLS-1$ //$NON-NLS-2$
      }

    String repText = side;

    // Some maps may not have reps (if they were created on a really old
    // version)
    if (repLabel != null)
      {
        if (repNode != null)
          {
            repText += " (<a>" + repNode.getName() + "</a>)";
          }

        if (isShowOnlyVisible(input))
          {
            repText = NLS
                .bind(
                      GuiMessages.EditorMap_ShowingOnlyVisibleELems,
                      repText);
          }
        repLabel.setText(repText);
      }

    // With no struct, the struct link keeps whatever text it already had.
    if (structNode != null)
      structLabel.setText("<a>" + structNode.pathDisplayString() + "</a>");
  }

  protected void updateVisibleItems()
  {
    // Only the input tree is reported to the line handler here.
    itemsChanged(_treeInput);
  }

  /**
   * Determines whether the given item or any of its parents is hidden due to
   * collapsing
   */
  public boolean isHidden(GuiTree tree, BaseNode mapElem)
  {
    boolean showVisible;
    if (tree == _treeOutput)
      showVisible = _showOnlyVisibleOutput;
    else
      showVisible = _showOnlyVisibleInput;

    // The walk starts at the parent, so the element's own expanded state plays no part, and it
    // returns true at the first collapsed ancestor. Example: C under B under A with B collapsed is
    // hidden; if B is not visible and the tree shows only visible elements, B is skipped and only
    // A decides.
    MapElemNode lookElem = (MapElemNode)mapElem.getParentBaseNode();
    while (lookElem != null)
      {
        // If we are only showing visible elements, then
        // don't consider the expanded state
        if (!(showVisible && !lookElem.isVisible()))
          if (!tree.getTreeViewer().getExpandedState(lookElem))
            {
              return true;
            }
        lookElem = (MapElemNode)lookElem.getParentBaseNode();
      }

    return false;
  }

  /**
   * A side counts as empty when the map has no map element for it, whatever the tree currently
   * shows.
   */
  protected boolean isEmpty(boolean sideInput)
  {
    MapNode map = (MapNode)_mainNode;
    if (sideInput && map.getInputMapElem() == null)
      return true;

    if (!sideInput && map.getOutputMapElem() == null)
      return true;

    return false;
  }

  /**
   * Refresh the contents of the editor from the map node. Won't do anything if
   * the editor is not ready (e.g., we're in the middle of a big change to the
   * map) Handle the root nodes of the tree.
   */
  protected void refreshSubclass()
  {
    // Returns early when there is no main node or the input tree has not been created yet.
    if (_mainNode == null || _treeInput == null)
      return;

    MapNode map = (MapNode)_mainNode;

    // The root is set only while the tree has none, so an existing root is not replaced by this
    // branch.
    if (map.getInputMapElem() != null && _treeInput.getRootNode() == null)
      {
        // This must always be an elem node
        _treeInput.setRootNode(map.getInputMapElem());

        // Select the root if nothing is selected
        setCurrentSelectedTopNode(map.getInputMapElem());
      }
    else
      {
        // It can be set to null if it is a built-in input like load
        if (map.getInputMapElem() == null)
          {
            _treeInput.setRootNode(null);
            // Handle the selected node if the selected node
            // is on this side
            if (getCurrentSelectedTopNode() != null &&
                ((MapElemNode)getCurrentSelectedTopNode()).isInput())
              {
                setCurrentSelectedTopNode(null);
              }
          }
      }
    setIoBorders(_labelInputStruct, _labelInputRep, map.getInputStruct(), map.getInputRep(),
                 GuiMessages.EditorMap_Input, INPUT);

    // Output root is handled likewise, but it becomes the selection only when there is no input
    // map element to select.
    if (map.getOutputMapElem() != null && _treeOutput.getRootNode() == null)
      {
        _treeOutput.setRootNode(map.getOutputMapElem());

        // Select the root if nothing is selected
        if (map.getInputMapElem() == null)
          setCurrentSelectedTopNode(map.getOutputMapElem());
      }
    else
      {
        if (map.getOutputMapElem() == null)
          {
            _treeOutput.setRootNode(null);
            // A selection on the output side is cleared with the output tree's root; an input-side
            // selection is kept.
            if (getCurrentSelectedTopNode() != null &&
                !((MapElemNode)getCurrentSelectedTopNode()).isInput())
              {
                setCurrentSelectedTopNode(null);
              }
          }
      }
    setIoBorders(_labelOutputStruct, _labelOutputRep, map.getOutputStruct(), map
        .getOutputRep(), GuiMessages.EditorMap_Output, !INPUT);

    // The flags are cached before the viewers refresh, so isHidden and the line walks see the new
    // values; the base refresh runs last.
    _showOnlyVisibleInput = isShowOnlyVisible(INPUT);
    _treeInput.setShowOnlyVisible(_showOnlyVisibleInput);
    _showOnlyVisibleOutput = isShowOnlyVisible(!INPUT);
    _treeOutput.setShowOnlyVisible(_showOnlyVisibleOutput);

    _treeInput.refreshViewer();
    _treeOutput.refreshViewer();

    super.refreshSubclass();
  }

  public void setCurrentSelectedTopNode(BaseNode node)
  {
    // An ElemNode of type 5 is replaced by the data of the parent of the first selected item in
    // _currentSelectedTree, so that tree must hold a selection; any other ElemNode goes to
    // Util.impossible. Nodes that are not ElemNode pass straight to the base class.
    if (node instanceof ElemNode)
      {
        ElemNode elemNode = (ElemNode)node;
        if (elemNode.getElemType() == 5)
          {
            // This is necessary because this type of node does not
            // have its own expression panel (its parent does)
            TreeItem item = ((GuiTree)_currentSelectedTree).getSwtTree()
                .getSelection()[0];
            TreeItem parentItem = item.getParentItem();
            node = (BaseNode)parentItem.getData();
          }
        else
          {
            Util
                .impossible("Selection of elem node: " + node + //$NON-NLS-1$
                            " in map editor and it's not a VALUE"); //$NON-NLS-1$
          }
      }

    super.setCurrentSelectedTopNode(node);
  }

  /**
   * Appends the selected map element's side to the base key, so input and output elements never
   * share a panel key; the key ends in true for input and false for output. The current top node
   * must be a MapElemNode.
   */
  protected String[] createExprPanelKey(StringBuffer sb)
  {
    String[] exprDisplayNames = super.createExprPanelKey(sb);

    MapElemNode mapElem = (MapElemNode)_currentSelectedTopNode;
    sb.append(mapElem.isInput());

    return exprDisplayNames;
  }

  protected ExpressionPanelHolder createExpressionPanel(String exprPanelKey,
                                                        String[] exprDisplayNames)
  {
    // Output-side elements get a TestSuiteExpressionPanelHolder only when the editor has
    // capability 8 in category 10; input-side elements, or a missing capability, fall back to the
    // base panel.
    MapElemNode mapElem = (MapElemNode)_currentSelectedTopNode;
    // We use the test suite editor for management of the output side
    boolean useTestCase = !mapElem.isInput();
    if (!_editor.hasCapability(10, 8))
      useTestCase = false;

    if (useTestCase)
      return new TestSuiteExpressionPanelHolder(this, exprPanelKey, exprDisplayNames);

    return super.createExpressionPanel(exprPanelKey, exprDisplayNames);
  }

  public boolean isUseArrow()
  {
    return true;
  }

  public boolean isAllowMiddleClick()
  {
    return true;
  }

  // Delegate tree listener and line management
  // to LineHandlerDelegate
  // /////////////////////////

  public void itemsChanged(IBaseTree tree)
  {
    _lineHandler.itemsChanged(tree);
  }

  /**
   * Maps an expression type to a line style; computeLinesGivenInput and computeLinesGivenOutput
   * always pass type 6.
   */
  public int getLineStyle(int exprType)
  {
    if (exprType == 6)
      return LINE_VALUE_STYLE;

    return LINE_ITER_STYLE;
  }

  public int getLineStandardWidth()
  {
    return LINE_STANDARD_WIDTH;
  }

  public int getLineSelectedWidth()
  {
    return LINE_SELECTED_WIDTH;
  }

  public Color getLineColor()
  {
    return _lineColor;
  }

  /**
   * Removes type-6 expressions from the node and its children through a one-element list; the node
   * must be a MapElemNode.
   */
  public void deleteNode(BaseNode node)
  {
    List nodes = new ArrayList();
    nodes.add(node);

    ((MapElemNode)node).uiRemoveExprsWithChildren(nodes, 6);
  }

  /**
   * Dispatches on the map-lines preference: 0 adds no lines, 1 adds only the selected element's
   * lines, 2 adds the lines of every visible element; other values add none.
   */
  public void computeLines()
  {
    int mapLines = _editor.getPreferenceStore().getInt("com.valtano.transform.mapLines"); //$NON-NLS-1$
    switch (mapLines)
      {
        case 0 :
          break;

        case 1 :
          computeLinesSelected();
          break;

        case 2 :
          computeLinesAll();
          break;
      }
  }

  /**
   * Clears the whole client area of the line panel with the GC's background and returns the panel
   * width as the width to draw in.
   */
  public int beforeRenderMiddle(Control linePanel, GC middleGc)
  {
    middleGc.fillRectangle(((Composite)linePanel).getClientArea());
    return ((Composite)linePanel).getClientArea().width;
  }

  /**
   * Walks every visible item of the input tree, then of the output tree, passing each MapElemNode
   * with its expanded state; items of other types are skipped, and a null item list skips that
   * side.
   */
  protected void computeLinesAll()
  {
    List inputVisibleElements = null;
    List outputVisibleElements = null;

    inputVisibleElements = _treeInput.getVisibleItems();
    outputVisibleElements = _treeOutput.getVisibleItems();

    // Create a map of lines to render. Place the start point
    // of each line on the EACH input element, then
    // create a map of lines to end points for drawing (collapsed lines
    // are pushed up to their oldest ancestor)

    if (inputVisibleElements != null)
      {
        int len = inputVisibleElements.size();
        for (int inputInd = 0; inputInd < len; inputInd++)
          {
            if (inputVisibleElements.get(inputInd) instanceof MapElemNode)
              {
                MapElemNode input = (MapElemNode)inputVisibleElements
                    .get(inputInd);
                boolean inputExpanded = _treeInput.getTreeViewer()
                    .getExpandedState(input);
                computeLinesGivenInput(input, inputExpanded);
              }
          }
      }

    if (outputVisibleElements != null)
      {
        int len = outputVisibleElements.size();
        for (int outputInd = 0; outputInd < len; outputInd++)
          {
            if (outputVisibleElements.get(outputInd) instanceof MapElemNode)
              {
                MapElemNode output = (MapElemNode)outputVisibleElements
                    .get(outputInd);

                boolean outputExpanded = _treeOutput.getTreeViewer()
                    .getExpandedState(output);
                computeLinesGivenOutput(output, outputExpanded);
              }
          }
      }
  }

  /**
   * Resolves the selection to a MapElemNode, using the enclosing node of a selected expression,
   * and computes lines from that element's side only. Expanded is passed as false, so a selected
   * element with children collects its pairs from the children, while a leaf uses its own.
   */
  protected void computeLinesSelected()
  {

    BaseNode selectedNode = getSelectedNode();
    if (selectedNode == null)
      return;
    if (selectedNode instanceof ExprNode)
      selectedNode = ((ExprNode)selectedNode).getEnclosingNode();
    if (!(selectedNode instanceof MapElemNode))
      return;
    MapElemNode selMe = (MapElemNode)selectedNode;
    if (selMe != null)
      {
        if (selMe.isInput())
          computeLinesGivenInput(selMe, false);
        else
          computeLinesGivenOutput(selMe, false);
      }
  }

  /**
   * Adds one line pair for every distinct output reached from an input element; nothing is added
   * when the element sits under a collapsed ancestor. An expanded element or a leaf uses its own
   * pairs, while a collapsed element with children gathers the pairs of its children instead.
   */
  protected void computeLinesGivenInput(BaseNode input, boolean inputExpanded)
  {
    final int exprType = 6;

    MapElemNode inputMapElem = (MapElemNode)input;
    List<MapElemRef> outputs = new ArrayList<MapElemRef>();
    if (isHidden(_treeInput, input))
      {
        return;
      }

    // For elements that are hidden because there are
    // hidden children, we take next to these elements
    // the whole collection of corresponding output
    // elements from the children. This is better than just
    // taking the collection from one child
    if (inputExpanded || input.getChildCount() == 0)
      inputMapElem.getOutputElemPairs(outputs, exprType);
    else
      // If we are offering the children, this means that
      // children of this node have already been drawn - don't
      // draw it a second time
      inputMapElem.getOutputElemPairsForChildren(outputs, exprType);

    // Element included twice - this is because several of the
    // children output to several output elements. This
    // gives the beginning of the line the same ending
    LinkedHashSet<MapElemRef> outputSet = new LinkedHashSet<MapElemRef>();
    // The LinkedHashSet drops repeats as MapElemRef equality defines them and keeps the order in
    // which they were collected.
    outputSet.addAll(outputs);

    for (Iterator it = outputSet.iterator(); it.hasNext();)
      {
        MapElemRef outputRef = ((MapElemRef)it.next());

        // The end point of collapsed lines will be taken to
        // the top most visible element
        MapElemNode lookOutput = outputRef._outputElem;
        MapElemNode lineEndElem = outputRef._outputElem;
        // The walk starts at the output element itself and overwrites lineEndElem at each
        // collapsed element, so the highest one wins. Example: output C under B under A with A and
        // B collapsed ends the line at A; with A and B expanded it stays at C.
        while (lookOutput != null)
          {
            // If we are only showing visible elements, then
            // don't consider the expanded state
            if (!(_showOnlyVisibleOutput && !lookOutput.isVisible()))
              if (!_treeOutput.getTreeViewer().getExpandedState(lookOutput))
                {
                  lineEndElem = lookOutput;
                }
            lookOutput = (MapElemNode)lookOutput.getParentBaseNode();
          }

        // Both the drawn end points and the real pair from the ref are passed, so the handler
        // knows which elements each line stands for.
        _lineHandler.addLinePair(input, lineEndElem, outputRef._inputElem,
                                 outputRef._outputElem, exprType);
      }
  }

  /**
   * Mirror of computeLinesGivenInput for an output element: each line starts at the highest
   * collapsed ancestor of its input and ends at this output element.
   */
  protected void computeLinesGivenOutput(BaseNode output, boolean outputExpanded)
  {
    final int exprType = 6;

    MapElemNode outputMapElem = (MapElemNode)output;
    LinkedHashSet<MapElemRef> inputs = new LinkedHashSet<MapElemRef>();
    if (isHidden(_treeOutput, output))
      {
        return;
      }

    // Expanded or leaf output elements collect the inputs that carry expressions; collapsed ones
    // with children use getInputMapElems with false.
    if (outputExpanded || output.getChildCount() == 0)
      outputMapElem.getInputMapElemsWithExprs(inputs, exprType);
    else
      // If we are offering the children, this means that
      // children of this node have already been drawn - don't
      // draw it a second time
      outputMapElem.getInputMapElems(inputs, exprType, false);

    // Element included twice - this is because several of the
    // children output to several input elements. This
    // gives the beginning of the line the same ending
    LinkedHashSet<MapElemRef> inputSet = new LinkedHashSet<MapElemRef>();
    inputSet.addAll(inputs);
    for (Iterator it = inputSet.iterator(); it.hasNext();)
      {
        MapElemRef inputRef = ((MapElemRef)it.next());

        // The end point of collapsed lines will be taken to
        // the top most visible element
        MapElemNode lookInput = inputRef._inputElem;
        MapElemNode lineStartElem = inputRef._inputElem;
        // Same upward walk as on the input side, here moving the start point up to the highest
        // collapsed input element.
        while (lookInput != null)
          {
            // If we are only showing visible elements, then
            // don't consider the expanded state
            if (!(_showOnlyVisibleInput && !lookInput.isVisible()))
              if (!_treeInput.getTreeViewer().getExpandedState(lookInput))
                {
                  lineStartElem = lookInput;
                }
            lookInput = (MapElemNode)lookInput.getParentBaseNode();
          }

        // Adds the line pair to the map (already know the output element)
        _lineHandler.addLinePair(lineStartElem, output, inputRef._inputElem,
                                 inputRef._outputElem, exprType);
      }
  }

  public boolean isExternalJavaBuildDone()
  {
    return _externalJavaBuildDone;
  }

  public void setExternalJavaBuildDone(boolean externalJavaBuildDone)
  {
    _externalJavaBuildDone = externalJavaBuildDone;
  }

  public String getLabelInputStruct()
  {
    // Returns the link text including its <a> markup, as written by setIoBorders.
    return _labelInputStruct.getText();
  }

  public String getLabelOutputStruct()
  {
    return _labelOutputStruct.getText();
  }

  public void dispose()
  {
    // A dirty-tracking suppression still in force when the editor closes is treated as an
    // inconsistent state: it is logged and the user may choose to save.
    if (_mainNode != null &&
        (_mainNode.getReposDelegate().isIgnoreSetDirty() || _editor.isSuppressMarkingDirty()))
        {
            handleIsDirtyError();
        }

    // The preference listener is removed and the line handler disposed before the base dispose
    // runs.
    if (_prefsChangeListener != null)
      {
        _editor.getEditorPrefs().getStorePreferences()
            .removePreferenceChangeListener(_prefsChangeListener);
      }

    if (_lineHandler != null)
      {
        _lineHandler.dispose();
      }

    super.dispose();
  }

  /**
   * Logs the inconsistent dirty flag state and asks the user whether
   * the modified map should be saved.
   */
  private void handleIsDirtyError()
  {
      // One message text serves both the log entry and the dialog.
      final String IS_DIRTY_ERROR = "An anomaly relative to the dirty flag management has been detected.\n";

      logIsDirtyError(IS_DIRTY_ERROR);

      MessageDialog dialog = new MessageDialog(_editor.getShell(),
              "EDITOR STATE ERROR", null, IS_DIRTY_ERROR + "\n"
              + "1. Please notify Example Vendor Support referring to case TDM-9097.\n"
              + "2. Please make sure you send the latest workspace/.metadata/.log to support.\n\n"
              + "Do you want to save the map changes?",
              MessageDialog.QUESTION, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 0);

      // Yes is button 0, which equals Window.OK, so only Yes saves the map; No or closing the
      // dialog saves nothing.
      if (dialog.open() == Window.OK) { // Yes
          _mainNode.doSave(0);
      }
  }

  /**
   * Builds a multi-line report of the given message, the map name, the repository delegate's state
   * and the suppress flag, and writes it at error level to the editor log.
   */
  private void logIsDirtyError(String errorMsg) {
      StringBuilder sb = new StringBuilder();
      sb.append(errorMsg);
      sb.append("Map name               : ");
      sb.append(_mainNode.toString());
      sb.append("\n");
      _mainNode.getReposDelegate().printState(sb);
      sb.append("isSuppressMarkingDirty : ");
      sb.append(_editor.isSuppressMarkingDirty());
      sb.append("\n");
      _editor.getLog().error(sb.toString());
  }
}
