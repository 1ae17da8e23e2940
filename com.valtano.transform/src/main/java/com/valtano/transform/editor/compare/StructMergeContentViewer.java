/*
 * Shows a structural compare of two or three inputs as trees, with connecting lines drawn in a
 * center column and a bottom panel listing element differences. updateContent wraps each leg's
 * input in a StructureInfo, which builds an IStructureComparator through the structure creator.
 * doDiff then runs an Eclipse Differencer over those comparators inside the compare container.
 * While it compares, contentsEqual records each compared pair of ElemNodes in fPartnerNodes in
 * both directions. computeLines walks the resulting DiffNode tree and hands line pairs to the
 * LineHandlerDelegate. Selecting a node in the left or right tree looks up its partner in
 * fPartnerNodes and fills the diffs panel, so selection depends on a diff having run first.
 */
package com.valtano.transform.editor.compare;

import com.valtano.base.BaseNode;
import com.valtano.base.IBaseTree;
import com.valtano.base.NodeSelectListener;
import com.valtano.base.PathUtils;
import com.valtano.gui.GuiTree;
import com.valtano.gui.TreeImpl;
import com.valtano.gui.eclipse.compare.ContentMergeViewer;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.Differencer;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.GuiMessages;
import com.valtano.transform.editor.LineHandlerDelegate;
import com.valtano.transform.runtime.RuntimeElemNode;
import com.valtano.transform.struct.ElemDiffsPanel;
import com.valtano.transform.struct.ElemNode;
import com.valtano.util.SystemUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareNavigator;
import org.eclipse.compare.ICompareNavigator;
import org.eclipse.compare.IContentChangeListener;
import org.eclipse.compare.IContentChangeNotifier;
import org.eclipse.compare.ITypedElement;
import com.valtano.gui.eclipse.compare.BufferedCanvas;
import org.eclipse.compare.internal.CompareEditorSelectionProvider;
import org.eclipse.compare.internal.CompareHandlerService;
import org.eclipse.compare.internal.CompareUIPlugin;
import org.eclipse.compare.internal.ICompareUIConstants;
import org.eclipse.compare.internal.Utilities;
import org.eclipse.compare.internal.merge.DocumentMerger;
import org.eclipse.compare.structuremergeviewer.IDiffContainer;
import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.eclipse.compare.structuremergeviewer.IStructureComparator;
import org.eclipse.compare.structuremergeviewer.IStructureCreator;
import org.eclipse.compare.structuremergeviewer.IStructureCreator2;
import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.services.IDisposable;
import org.eclipse.ui.texteditor.ChainedPreferenceStore;

public class StructMergeContentViewer extends ContentMergeViewer implements NodeSelectListener,
        LineHandlerDelegate.LineHandlerBoss
{

  /**
   * Width returned by getLineStandardWidth and, for every line type, by getLineStyle.
   */
  protected static final int LINE_STANDARD_WIDTH = 1;

  /**
   * Width handed to the line handler through getLineSelectedWidth.
   */
  protected static final int LINE_SELECTED_WIDTH = 3;

  /**
   * Read through Display.getCurrent() when the field is initialised, so the viewer has to be
   * constructed on the SWT UI thread, where a current display exists.
   */
  protected Color            _lineColor          = Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);

  protected Object           _input;

  /**
   * Bundle handed to the superclass; the action label prefixes used in createToolItems are looked
   * up in it through getResourceBundle.
   */
  private static final String BUNDLE_NAME        = "org.eclipse.compare.contentmergeviewer.TextMergeViewerResources"; //$NON-NLS-1$

  /**
   * Orientation values; createCenterControl passes HORIZONTAL to the Resizer it attaches to the
   * center composite.
   */
  static final int            HORIZONTAL         = 1;
  static final int            VERTICAL           = 2;
  private static final String COPY_LEFT_TO_RIGHT_INDICATOR = ">"; //$NON-NLS-1$
  private static final String COPY_RIGHT_TO_LEFT_INDICATOR = "<"; //$NON-NLS-1$
  /**
   * Leg markers returned by getLeg and passed to createLegInfoFor; getLeg falls back to the
   * ancestor marker for any tree it does not recognise.
   */
  private static final char               ANCESTOR_CONTRIBUTOR         = 'A';                              //$NON-NLS-1$
  private static final char               RIGHT_CONTRIBUTOR            = 'R';                              //$NON-NLS-1$
  private static final char               LEFT_CONTRIBUTOR             = 'L';                              //$NON-NLS-1$
  private static final String             DIFF_RANGE_CATEGORY = "org.eclipse.compare.DIFF_RANGE_CATEGORY";      //$NON-NLS-1$
  static final boolean DEBUG   = false;

  private  static final String[] GLOBAL_ACTIONS     = {
                                          ActionFactory.UNDO.getId(), ActionFactory.REDO.getId(), ActionFactory.CUT.getId(),
                                          ActionFactory.COPY.getId(), ActionFactory.PASTE.getId(), ActionFactory.DELETE.getId(),
                                          ActionFactory.SELECT_ALL.getId(), ActionFactory.FIND.getId(),
                                          "org.eclipse.ui.edit.text.goto.line", }; //$NON-NLS-1$
  // TODO: How can we have the next/previous actions come in here as well?

  private static final String[] TEXT_ACTIONS       = { "undo", "redo", //$NON-NLS-1$ //$NON-NLS-2$
                                          "cut", "copy", //$NON-NLS-1$ //$NON-NLS-2$
                                          "paste", "delete", //$NON-NLS-1$ //$NON-NLS-2$
                                          "selectAll", "find", //$NON-NLS-1$ //$NON-NLS-2$
                                          "gotoLine", }; //$NON-NLS-1$

  /**
   * Starting value of fMarginWidth; the resize handlers subtract the margin from a tree's width
   * only when that tree's margin canvas exists.
   */
  private static final int                MARGIN_WIDTH = 6;
  /**
   * Pixel width reported to the superclass through getCenterWidth, and the width the line handler
   * draws into.
   */
  private static final int                CENTER_WIDTH = 34;
  /**
   * Reserved from the right width in handleResizeLeftRight only when fBirdsEyeCanvas is not null.
   */
  private static final int                BIRDS_EYE_VIEW_WIDTH = 12;
  private static final int BIRDS_EYE_VIEW_INSET = 2;

  private Differencer fDifferencer;

  private boolean fThreeWay = false;
  private IDiffContainer fRoot;
  private IContentChangeListener fContentChangedListener;

  /**
   * Read from the compare configuration in the constructor, and only when a preference store was
   * created.
   */
  private boolean fLeftIsLocal;                                     // false if left is Remote and right is Local
  private boolean fShowCurrentOnly = false;
  private boolean fShowCurrentOnly2 = false;

  private int fMarginWidth = MARGIN_WIDTH;    // width of the margin canvas beside each tree
  private int fTopInset;                      // the top inset for the scrolling text widgets (gap between top of canvas and top of text widget)
  private Cursor fNormalCursor;
  private RGB fBackground;                    // the background color (whitespace between lines)
  private RGB fForeground;                    // the foreground color (color of diff separator)
  private boolean fIsUsingSystemForeground = true;   // whether or not we're using the system's foreground color
  private boolean fIsUsingSystemBackground = true;   // whether or not we're using the system's background color
  private IPreferenceStore fPreferenceStore;
  private IPropertyChangeListener fPreferenceChangeListener;

  // diff contribution fields
  private HashMap fNewAncestorRanges = new HashMap();
  private HashMap fNewLeftRanges = new HashMap();
  private HashMap fNewRightRanges = new HashMap();

  /**
   * Created in createControls in the order ancestor, left, right; only selections in fLeft and
   * fRight update the diffs panel and draw lines.
   */
  private GuiTree fAncestor;
  private GuiTree fLeft;
  private GuiTree fRight;
  /**
   * Bottom panel whose control becomes fBottom; selectionChanged fills it with the differences
   * between the selected node and its partner.
   */
  private ElemDiffsPanel  fDiffsPanel;

  /**
   * Combined with fTextDirection in getDirection to pick the orientation the widgets should use.
   */
  private int fInheritedDirection; // direction inherited by this viewer's widgets from parent
  private int fTextDirection; //  text direction of this viewer

  private ActionContributionItem fIgnoreAncestorItem;

  private ActionContributionItem fNextDiff;
  private ActionContributionItem fPreviousDiff;
  private ActionContributionItem fCopyDiffLeftToRightItem;
  private ActionContributionItem fCopyDiffRightToLeftItem;

  private CompareHandlerService   fHandlerService;
  /**
   * Tree treated as holding the focus; handleResizeAncestor moves it to fLeft when the ancestor
   * tree is hidden.
   */
  private GuiTree                 fFocusPart;
  private boolean                 fHasErrors;

  /**
   * Optional margin canvases; when one is not null it takes fMarginWidth pixels just before its
   * tree in the resize handlers.
   */
  private BufferedCanvas          fAncestorCanvas;
  private BufferedCanvas          fLeftCanvas;
  private BufferedCanvas          fRightCanvas;
  private Canvas           fScrollCanvas;
  private ScrollBar                 fVScrollBar;
  private Canvas                    fBirdsEyeCanvas;
  private Canvas                    fSummaryHeader;
  private Cursor                    fBirdsEyeCursor;
  private Button                    fCenterButton;
  private DocumentMerger.Diff       fButtonDiff;

  /**
   * Set in the constructor; StructureInfo uses it to build each leg's structure, and contentsEqual
   * only compares when it is not null.
   */
  private IStructureCreator       fStructureCreator;

  // the compare input objects
  private StructureInfo    fLeftContributor;
  /**
   * Replaced by fresh StructureInfo objects on each non-empty updateContent; doDiff reads their
   * comparators.
   */
  private StructureInfo    fRightContributor;
  private StructureInfo    fAncestorContributor;

  private int                       isRefreshing = 0;
  private int            fSynchronziedScrollPosition;
  private ActionContributionItem    fNextChange;
  private ActionContributionItem    fPreviousChange;
  private IFindReplaceTarget fFindReplaceTarget;

  /**
   * Filled by contentsEqual during differencing, keyed both ways so either side of a pair finds
   * the other; read by selectionChanged.
   */
  protected Map<RuntimeElemNode, RuntimeElemNode> fPartnerNodes;

  private boolean copyOperationInProgress = false;
  private IUndoableOperation copyUndoable = null;
  private IOperationHistoryListener operationHistoryListener;

  /**
   * Draws the connecting lines between fLeft and fRight on the center control; created in
   * createControls and disposed in handleDispose.
   */
  private LineHandlerDelegate _lineHandler;

  private static final String CURRENT_LINE = "currentLine"; //$NON-NLS-1$
  private static final String CURRENT_LINE_COLOR = "currentLineColor"; //$NON-NLS-1$

  private List fSourceViewerDecorationSupport = new ArrayList(3);
  private boolean isConfigured = false;
  private boolean fRedoDiff = false;

    /**
     * Holds one leg's input together with the structure built from it, keeping the content change
     * listener attached to the current input only.
     */
    private class StructureInfo {

      private boolean fEditable = true;
      private ITypedElement fInput;
      private IStructureComparator fStructureComparator;

      /**
       * Runnable form of refresh, so a caller can rebuild this leg's structure under a progress
       * monitor.
       */
      private IRunnableWithProgress refreshTask= new IRunnableWithProgress() {
          @Override
          public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
              refresh(monitor);
          }
      };

      /**
       * Returns true only when a non-null input was (re)loaded. With force false and the same
       * input, nothing happens and false is returned. A null input destroys the old structure and
       * returns false.
       */
      public boolean setInput(ITypedElement newInput, boolean force, IProgressMonitor monitor) {
          boolean changed = false;
          if (force || newInput != fInput) {
              // Detaches the listener from the old input first, so it stops reporting changes to
              // this viewer.
              if (fInput instanceof IContentChangeNotifier && fContentChangedListener != null) {
                  ((IContentChangeNotifier)fInput).removeContentChangeListener(fContentChangedListener);
              }

              fInput = newInput;

              // The structure creator destroys the old structure before the reference is cleared,
              // because dispose needs the comparator still set.
              if (fInput == null) {
                  dispose();
                  fStructureComparator = null;
              } else {
                  refresh(monitor);
                  changed = true;
              }

              // Attaches the listener to the new input, so its changes reach this viewer.
              if (fInput instanceof IContentChangeNotifier && fContentChangedListener != null) {
                  ((IContentChangeNotifier)fInput).addContentChangeListener(fContentChangedListener);
              }
          }
          return changed;
      }

      public IStructureComparator getStructureComparator() {
          return fStructureComparator;
      }

      /**
       * Builds the new structure before disposing the old one, so fStructureComparator never
       * points at a disposed comparator; only comparators that implement IDisposable are disposed
       * here.
       */
      public void refresh(IProgressMonitor monitor) {
          final IStructureComparator oldComparator= fStructureComparator;
          fStructureComparator= createStructure(monitor);
          if (oldComparator instanceof IDisposable) {
              IDisposable  disposable= (IDisposable) oldComparator;
              disposable.dispose();
          }
      }

      public Object getInput() {
          return fInput;
      }

      public boolean isEditable() {
          return fEditable;
      }

      /**
       * Returns null when there is no input. Prefers IStructureCreator2 so the monitor is used; if
       * that throws CoreException, the error is logged and the code falls through to the plain
       * getStructure call.
       */
      private IStructureComparator createStructure(IProgressMonitor monitor) {
          Object input= fInput;
          if (input == null)
              return null;

          if (fStructureCreator instanceof IStructureCreator2) {
              IStructureCreator2 sc2= (IStructureCreator2) fStructureCreator;
              try {
                  return sc2.createStructure(input, monitor);
              } catch (CoreException e) {
                  CompareUIPlugin.log(e);
              }
          }

          return fStructureCreator.getStructure(input);
      }

      /**
       * Only an IStructureCreator2 can destroy the structure; the field itself is left as is, and
       * setInput clears it afterwards.
       */
      public void dispose() {
          if (fStructureComparator != null) {
              if (fStructureCreator instanceof IStructureCreator2) {
                  IStructureCreator2 sc2= (IStructureCreator2) fStructureCreator;
                  sc2.destroy(fStructureComparator);
              }
          }
      }

      public IRunnableWithProgress getRefreshTask() {
          return refreshTask;
      }
  }
  
  
  
  /**
   * Creates a viewer which shows two structures side by side as trees,
   * separated by a narrow center column.
   */
  public StructMergeContentViewer(final Composite parent, final CompareConfiguration configuration) {
      // SWT.NULL carries no direction flag, so fTextDirection becomes SWT.NULL and getDirection
      // returns the parent's direction.
      this(parent, SWT.NULL, configuration);
  }

  /**
   * Creates a viewer which shows two structures side by side as trees,
   * separated by a narrow center column.
   */
  public StructMergeContentViewer(final Composite parent, int style, final CompareConfiguration configuration) {        
      super(style, ResourceBundle
              .getBundle(BUNDLE_NAME), configuration);
      
      // The structure creator has to be in place before updateContent, because every StructureInfo
      // builds its structure through it.
      setStructureCreator(new StructStructureCreator());
      // HACKALERT: need to get notified when operation history is changing.
      OperationHistoryFactory.getOperationHistory().addOperationHistoryListener(operationHistoryListener = new IOperationHistoryListener() {

          @Override
          public void historyNotification(OperationHistoryEvent event) {
          }
      });

      // LEFT_TO_RIGHT is tested first, so it wins if both flags are set; with neither flag set the
      // inherited direction is SWT.NULL.
      int inheritedStyle = parent.getStyle();
      if ((inheritedStyle & SWT.LEFT_TO_RIGHT) != 0)
          fInheritedDirection = SWT.LEFT_TO_RIGHT;
      else
          if ((inheritedStyle & SWT.RIGHT_TO_LEFT) != 0)
              fInheritedDirection = SWT.RIGHT_TO_LEFT;
          else
              fInheritedDirection = SWT.NULL;

      // Same resolution as above, applied to this viewer's own style bits.
      if ((style & SWT.LEFT_TO_RIGHT) != 0)
          fTextDirection = SWT.LEFT_TO_RIGHT;
      else
          if ((style & SWT.RIGHT_TO_LEFT) != 0)
              fTextDirection = SWT.RIGHT_TO_LEFT;
          else
              fTextDirection = SWT.NULL;

      // One listener serves the preference store and both JFace registries; handleDispose removes
      // it from all three.
      fPreferenceChangeListener = new IPropertyChangeListener() {
          @Override
          public void propertyChange(PropertyChangeEvent event) {
              handlePropertyChangeEvent(event);
          }
      };

      // The chained store has to exist before buildControl, so that LEFT_IS_LOCAL is read and the
      // listener is attached before any controls are created.
      fPreferenceStore = createChainedPreferenceStore();
      if (fPreferenceStore != null) {
          fPreferenceStore.addPropertyChangeListener(fPreferenceChangeListener);
          fLeftIsLocal = Utilities.getBoolean(getCompareConfiguration(), "LEFT_IS_LOCAL", false); //$NON-NLS-1$
      }

      buildControl(parent);

      // for updating preference dependent colors.
      JFaceResources.getFontRegistry().addListener(fPreferenceChangeListener);
      // Registering with the color registry as well lets colour changes in the theme reach
      // handlePropertyChangeEvent.
      JFaceResources.getColorRegistry().addListener(fPreferenceChangeListener);
  }

  /**
   * Undoes every registration made in the constructor and disposes the line handler before the
   * superclass disposes the rest.
   */
  @Override
  protected void handleDispose(DisposeEvent event) {
      OperationHistoryFactory.getOperationHistory().removeOperationHistoryListener(operationHistoryListener);
      if (fPreferenceStore != null)
          fPreferenceStore.removePropertyChangeListener(fPreferenceChangeListener);
      JFaceResources.getFontRegistry().removeListener(fPreferenceChangeListener);
      JFaceResources.getColorRegistry().removeListener(fPreferenceChangeListener);
      _lineHandler.dispose();
      super.handleDispose(event);
  }
  
  @Override
  public String getTitle() {
      return GuiMessages.StructMergeContentViewer_viewer_title;
  }

  /**
   * Reads the ignore-ancestor property, defaulting to false when the configuration does not hold
   * it.
   */
  private boolean isIgnoreAncestor() {
      return Utilities.getBoolean(getCompareConfiguration(), ICompareUIConstants.PROP_IGNORE_ANCESTOR, false);
  }

  public void setStructureCreator(IStructureCreator sc) {
      fStructureCreator= sc;
  }

  // UTIL METHODS
  
  char getLeg(GuiTree tree) {
      // Compares trees by identity; a null or unknown tree is reported as the ancestor.
      if (tree == fLeft)
          return LEFT_CONTRIBUTOR;
      if (tree == fRight)
          return RIGHT_CONTRIBUTOR;
      if (tree == fAncestor)
          return ANCESTOR_CONTRIBUTOR;
      return ANCESTOR_CONTRIBUTOR;
  }

// CONFIGURATION

  private ChainedPreferenceStore createChainedPreferenceStore() {
      // The compare configuration's store comes first, so it is consulted ahead of the editors'
      // store for any key both define.
      ArrayList stores = new ArrayList(2);
      stores.add(getCompareConfiguration().getPreferenceStore());
      stores.add(EditorsUI.getPreferenceStore());
      return new ChainedPreferenceStore((IPreferenceStore[]) stores.toArray(new IPreferenceStore[stores.size()]));
  }

// GUI

  @Override
  protected void createControls(Composite composite) {

      // create 3 GuiTrees
      PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "org.eclipse.compare.text_merge_view_context"); //$NON-NLS-1$

      // The trees become children of the composite in this order.
      fAncestor = createPart(composite);
      fLeft = createPart(composite);
      fRight = createPart(composite);
      
      // The diffs panel control is assigned to the inherited fBottom field.
      fDiffsPanel = new ElemDiffsPanel(true);
      fBottom  = fDiffsPanel.getControl(composite);

      // The partner map is created here, so contentsEqual requires createControls to have run
      // before any diff.
      fPartnerNodes = new HashMap<RuntimeElemNode, RuntimeElemNode>();
      
      // The line handler is given only fLeft and fRight, so the ancestor tree never gets
      // connecting lines.
      _lineHandler = new LineHandlerDelegate(Editor.getOrCreateEditor(), this);
      
      _lineHandler.createComponents(getCenterControl(), fLeft, fRight);
      
      // Items don't change
      _lineHandler.itemsChanged(null);
      _lineHandler.linePrefsChanged(2);

      // The workbench part can be null, and the listener is only added when the site's provider is
      // a CompareEditorSelectionProvider.
      IWorkbenchPart part = getCompareConfiguration().getContainer().getWorkbenchPart();
      if (part != null)
      {
        ISelectionProvider selectionProvider = part.getSite().getSelectionProvider();
        if (selectionProvider instanceof CompareEditorSelectionProvider)
        {
          selectionProvider.addSelectionChangedListener(
          new ISelectionChangedListener()
          {
            @Override
            public void selectionChanged(SelectionChangedEvent event)
            {
              System.out.println("Selection changed: " + event);
            }
          });

        }      
      }
  }

  @Override
  protected void createToolItems(ToolBarManager tbm) {

      // Uses the left tree's shell, so fLeft must already exist from createControls when the
      // toolbar is built.
      this.fHandlerService = CompareHandlerService.createFor(getCompareConfiguration().getContainer(), fLeft.getControl().getShell());
      
      // Ignore ancestor
      final class IgnoreAncestorAction extends Action {
          /**
           * Turning ignore on hides the ancestor first. For example, if ignore is false,
           * ANCESTOR_VISIBLE is set to false, ignore becomes true and the toggle label is
           * refreshed for true. Turning it off leaves visibility alone.
           */
          @Override
          public void run() {
              if (!isIgnoreAncestor())
                  getCompareConfiguration().setProperty(ICompareUIConstants.PROP_ANCESTOR_VISIBLE, Boolean.FALSE);
              getCompareConfiguration().setProperty(ICompareUIConstants.PROP_IGNORE_ANCESTOR, !isIgnoreAncestor());
              Utilities.initToggleAction(this, getResourceBundle(), "action.IgnoreAncestor.", isIgnoreAncestor()); //$NON-NLS-1$
          }
      };
      // The action starts checked to match the current property, and its item is added hidden to
      // the "modes" group.
      IgnoreAncestorAction ignoreAncestorAction = new IgnoreAncestorAction();
      ignoreAncestorAction.setChecked(isIgnoreAncestor());
      Utilities.initAction(ignoreAncestorAction, getResourceBundle(), "action.IgnoreAncestor."); //$NON-NLS-1$
      Utilities.initToggleAction(ignoreAncestorAction, getResourceBundle(), "action.IgnoreAncestor.", //$NON-NLS-1$
              isIgnoreAncestor());
      fIgnoreAncestorItem = new ActionContributionItem(ignoreAncestorAction);
      fIgnoreAncestorItem.setVisible(false);
      tbm.appendToGroup("modes", fIgnoreAncestorItem); //$NON-NLS-1$

      tbm.add(new Separator());

      // copy all non conflicting to the right
      
      CompareConfiguration cc = getCompareConfiguration();      

      // The copy action is only added when the right side is editable, and it is registered under
      // the command id so key bindings reach it.
      if (cc.isRightEditable()) {
          Action action = new Action() {@Override
              public void run() {} };
          
          Utilities.initAction(action, getResourceBundle(), "action.CopyDiffLeftToRight."); //$NON-NLS-1$
          fCopyDiffLeftToRightItem = new ActionContributionItem(action);
          fCopyDiffLeftToRightItem.setVisible(true);
          tbm.appendToGroup("merge", fCopyDiffLeftToRightItem); //$NON-NLS-1$
          fHandlerService.registerAction(action, "org.eclipse.compare.copyLeftToRight"); //$NON-NLS-1$          
      }

      // copy all non conflicting to the left
      if (cc.isLeftEditable()) {
          // Mirror of the block above, gated on the left side being editable.
          Action action = new Action() {@Override
              public void run() {} };
          
          Utilities.initAction(action, getResourceBundle(), "action.CopyDiffRightToLeft."); //$NON-NLS-1$
          fCopyDiffRightToLeftItem= new ActionContributionItem(action);
          fCopyDiffRightToLeftItem.setVisible(true);
          tbm.appendToGroup("merge", fCopyDiffRightToLeftItem); //$NON-NLS-1$
          fHandlerService.registerAction(action, "org.eclipse.compare.copyRightToLeft"); //$NON-NLS-1$          
      }
  }

// LAYOUT / DRAWING

  @Override
  protected final Control createCenterControl(Composite parent) {
      // Bordered composite with zero margins that fills the center column between the trees; the
      // line handler later draws into it.
      Composite composite = new Composite(parent, SWT.BORDER);
      GridLayout layout = new GridLayout();
      layout.marginWidth = 0;
      layout.marginHeight = 0;
      composite.setLayout(layout);

      this.new Resizer(composite, HORIZONTAL);

      return composite;
  }

  @Override
  protected final int getCenterWidth() {
      return CENTER_WIDTH;
  }

  /**
   * Returns false whenever the container's navigator is not a CompareNavigator.
   */
  private boolean hasNextElement(boolean down) {

      final ICompareNavigator navigator = getCompareConfiguration().getContainer()
              .getNavigator();

      if (navigator instanceof CompareNavigator) {
          CompareNavigator compareNavigator = (CompareNavigator) navigator;
          return compareNavigator.hasChange(down);
      }
      return false;
  }

  /**
   * An explicit direction that matches the inherited one gives SWT.NULL, and a differing one is
   * returned as is. For example, parent RIGHT_TO_LEFT with style RIGHT_TO_LEFT gives SWT.NULL,
   * while parent LEFT_TO_RIGHT with style RIGHT_TO_LEFT gives RIGHT_TO_LEFT. With no explicit
   * direction the inherited one is returned.
   */
  private int getDirection() {
      switch (fTextDirection) {
      case SWT.RIGHT_TO_LEFT :
      case SWT.LEFT_TO_RIGHT :
          if (fInheritedDirection == fTextDirection)
              return SWT.NULL;
          return fTextDirection;
      }
      return fInheritedDirection;
  }

  /**
   * Each tree shows its root and auto-expands two levels, and reports node selections to this
   * viewer.
   */
  private GuiTree createPart(Composite parent) {
      
      Editor editor = Editor.getOrCreateEditor();
      
      GuiTree tree = new TreeImpl(parent, editor, "Struct compare", null, SWT.NULL);

      tree.setRootVisible(true);
      tree.getTreeViewer().setAutoExpandLevel(2);
      tree.setType(10);
      tree.addNodeSelectListener(this);

      return tree;
  }
  

  /**
   * The diff is always taken from the left element toward the right one. For example, selecting
   * right node R whose partner is L gives a struct node different from the left root's, so
   * L.getDifferencesFrom(R) is used. A null result shows the no-differences label, and a node
   * without a partner shows the new-element label.
   */
  @Override
  public void selectionChanged(final IBaseTree tree, final BaseNode node, boolean userSelect)
  {
    if (tree != fRight && tree != fLeft)
      return;
    
    List diffs = new ArrayList();
    
    // Assumes the trees hold ElemNode instances, which updateContent provides through the roots it
    // sets.
    ElemNode thisElem = (ElemNode)node;
    ElemNode partnerElem = (ElemNode)fPartnerNodes.get(thisElem);
    if (partnerElem != null) 
    {
      ElemNode.ElemDiffs ed;
      // Tests which side the selected node is on by comparing its struct node with the struct node
      // of the left tree's root.
      if (thisElem.getStructNode() == ((ElemNode)fLeft.getRootNode()).getStructNode())
      {
        ed = thisElem.getDifferencesFrom(partnerElem);
      }
      else
      {
        ed = partnerElem.getDifferencesFrom(thisElem);
      }

      if (ed != null)
      {
        diffs.add(ed);
        fDiffsPanel.setDiffs(diffs); 
      }
      else
      {
        fDiffsPanel.setNoDiffs(GuiMessages.StructMergeContentViewer_noDiffs_lbl);
      }
    }
    else
    {
      fDiffsPanel.setNoDiffs(GuiMessages.StructMergeContentViewer_newEl_lbl);
    }
    
    // Clears the selection in the opposite tree, so only one side appears selected at a time.
    if (tree == fRight)
    {
      // Deselect the other tree
      fLeft.selectNode(null, 16);
    }
    else
    if (tree == fLeft)
    {
      fRight.selectNode(null, 16);      
    }
      
  }
  
  @Override
  protected void updateContent(Object ancestor, Object left, Object right) {

      // When all three sides are null, the method returns at once and the trees keep their
      // previous content.
      boolean emptyInput = ancestor == null && left == null && right == null;
      if (emptyInput) {
          return;
      }

      // The compare is three-way exactly when an ancestor is given.
      fThreeWay = ancestor != null;

      // Each leg gets a new StructureInfo whose structure is built at once, with no progress
      // monitor.
      fLeftContributor = createLegInfoFor(left, LEFT_CONTRIBUTOR);
      fRightContributor = createLegInfoFor(right, RIGHT_CONTRIBUTOR);
      fAncestorContributor = createLegInfoFor(ancestor, ANCESTOR_CONTRIBUTOR);

      // The diff runs before the new roots are set, and computeLines inside it reads the trees'
      // root nodes and expanded states.
      doDiff();
      _lineHandler.linePrefsChanged(2);

      // A null comparator means that leg had no input, and its tree is then left unchanged.
      StructStructureCreator.Element element = (StructStructureCreator.Element)fAncestorContributor.getStructureComparator();
      if (element != null)
      {
        fAncestor.setRootNode(element._elemNode);
        fAncestor.refreshViewer();
      }
      element = (StructStructureCreator.Element)fLeftContributor.getStructureComparator();
      if (element != null)
      {
        fLeft.setRootNode(element._elemNode);
        fLeft.refreshViewer();
      }
      
      element = (StructStructureCreator.Element)fRightContributor.getStructureComparator();
      if (element != null)
      {
        fRight.setRootNode(element._elemNode);
        fRight.refreshViewer();
      }
  }

  /**
   * A fresh info holds no input, so any non-null element is loaded even though force is false.
   */
  private StructureInfo createLegInfoFor(Object element, char leg) {
      StructureInfo si = new StructureInfo();
      si.setInput((ITypedElement) element, false, null);
      return si;
  }

  
  
  /**
   * Builds the DiffNode tree into fRoot, recording partner pairs on the way, then lays out the
   * connecting lines.
   */
  private void doDiff() {

      IRunnableWithProgress runnable= new IRunnableWithProgress() {
          @Override
          public void run(IProgressMonitor pm) throws InterruptedException, InvocationTargetException {

              try {
                  
                  IStructureComparator ancestorComparator = fAncestorContributor.getStructureComparator();
                  IStructureComparator leftComparator = fLeftContributor.getStructureComparator();
                  IStructureComparator rightComparator = fRightContributor.getStructureComparator();

                  // If any required comparator is missing, fRoot is cleared and no lines are
                  // computed.
                  if ((fThreeWay && ancestorComparator == null) || leftComparator == null || rightComparator == null) {
                      fRoot = null;
                  } else {
                      
                      // The differencer is created lazily once and then reused for later inputs.
                      if (fDifferencer == null)
                      {
                        fDifferencer = new Differencer() {
                            @Override
                            protected boolean contentsEqual(Object o1, Object o2) {
                              return StructMergeContentViewer.this.contentsEqual(o1, o2);
                            }

                            @Override
                            protected Object visit(Object data, int result, Object ancestor, Object left, Object right) {
                              DiffNode dn = new DiffNode((IDiffContainer)data, result, (ITypedElement)ancestor, (ITypedElement)left,(ITypedElement) right);
                              System.out.println(dn);
                              return dn;
                            }
                        };
                      }
                      
                      // Gets a 100-tick sub-monitor; subMonitor throws OperationCanceledException
                      // if the monitor is cancelled or the control is disposed.
                      fRoot = (IDiffContainer) fDifferencer.findDifferences(fThreeWay, subMonitor(pm, 100), null, ancestorComparator, leftComparator,
                              rightComparator);

                      if (fRoot != null && fRoot.getChildren().length == 0) {
                      }

                      // Line layout needs fRoot, so it runs only after findDifferences has
                      // returned.
                      computeLines();
                  }
              } finally {
                  // The monitor is marked done whether the diff completes or throws.
                  endWork(pm);
              }
          }
      };      

      // Under the standard runnable-context contract, run(false, true, ...) runs the runnable
      // without forking a thread and lets the user cancel it.
      try {
          // The container runs the diff with fork and cancel both requested. Failures and
          // interruptions are printed and the diff root is cleared, so no diff from the previous
          // input is kept.
          getCompareConfiguration().getContainer().run(false, true, runnable);
      } catch (InvocationTargetException e) {
          fRoot = null;
          e.printStackTrace();
      } catch (InterruptedException e) {
          fRoot = null;
          e.printStackTrace();
      }
  }  
  
  /**
   * Elements count as equal exactly when getDifferencesFrom returns null. Every pair the
   * differencer compares is recorded as partners, equal or not. Without a structure creator every
   * pair is unequal.
   */
  private boolean contentsEqual(Object o1, Object o2) {

      // Use structures to do on the fly comparisons.
      if (fStructureCreator != null) {
          StructStructureCreator.Element e1 = (StructStructureCreator.Element) o1;
          StructStructureCreator.Element e2 = (StructStructureCreator.Element) o2;

          ElemNode thisElem = e1._elemNode;
          ElemNode.ElemDiffs ed = thisElem.getDifferencesFrom(e2._elemNode);
          // Save the pairing in both directions so the partner of a
          // selected node can be looked up later
          fPartnerNodes.put(thisElem, e2._elemNode);
          fPartnerNodes.put(e2._elemNode, thisElem);
          if (ed != null) {
              return false;
          }

          return true;
      }

      return false;
  }
  
  /**
   * Tolerates a null monitor, as doDiff may be run with none.
   */
  private void endWork(IProgressMonitor pm) {
      if (pm != null) {
          pm.done();
      }
  }
  
  /**
   * Returns null when there is no parent monitor, which findDifferences receives as its monitor.
   */
  private IProgressMonitor subMonitor(IProgressMonitor pm, int work) {
      if (pm != null) {
          if (pm.isCanceled() || getControl().isDisposed())
              throw new OperationCanceledException();

          return new SubProgressMonitor(pm, work);
      }
      return null;
  }  

  private void beginWork(IProgressMonitor pm, int ticks) {
      if (pm != null) {
          pm.beginTask(null, ticks);
      }
  }

  /**
   * For example, with x=0 and width=200 and an ancestor canvas present, the canvas gets 0..6 and
   * the tree starts at 6 with width 194. The canvas is shortened by the trim height so it stops
   * above the horizontal scrollbar.
   */
  @Override
  protected void handleResizeAncestor(int x, int y, int width, int height) {
      if (width > 0) {
          Rectangle trim = fLeft.getControl().computeTrim(0, 0, 0, 0);
          int scrollbarHeight = trim.height;
          if (Utilities.okToUse(fAncestorCanvas))
              fAncestorCanvas.setVisible(true);
          if (fAncestor.isControlOkToUse())
              fAncestor.getControl().setVisible(true);

          if (fAncestorCanvas != null) {
              fAncestorCanvas.setBounds(x, y, fMarginWidth, height - scrollbarHeight);
              x += fMarginWidth;
              width -= fMarginWidth;
          }
          fAncestor.getControl().setBounds(x, y, width, height);
      } else {
          // A zero width hides the ancestor and zeroes its bounds.
          if (Utilities.okToUse(fAncestorCanvas))
              fAncestorCanvas.setVisible(false);
          if (fAncestor.isControlOkToUse()) {
              fAncestor.getControl().setVisible(false);
              fAncestor.getControl().setBounds(0, 0, 0, 0);
              // The hidden ancestor can't keep the focus
              if (fFocusPart == fAncestor) {
                  fFocusPart = fLeft;
                  fFocusPart.getControl().setFocus();
              }
          }
      }
  }

  /**
   * Lays out left margin, left tree, center, right margin, right tree and bird's eye from left to
   * right. For example, with x=0, width1=300, centerWidth=34 and width2=300 and no canvases, left
   * spans 0..300, the center starts at 300 and the right tree starts at 334 with width 300.
   */
  @Override
  protected final void handleResizeLeftRight(int x, int y, int width1, int centerWidth, int width2, int height) {
      if (fBirdsEyeCanvas != null)
          width2 -= BIRDS_EYE_VIEW_WIDTH;

      Rectangle trim = fLeft.getControl().computeTrim(0, 0, 0, 0);
      // Scrollbar height is taken from the tree's trim, adding trim.x to the trim height.
      int scrollbarHeight = trim.height + trim.x;

      Composite composite = (Composite) getControl();

      int leftTextWidth = width1;
      if (fLeftCanvas != null) {
          fLeftCanvas.setBounds(x, y, fMarginWidth, height - scrollbarHeight);
          x += fMarginWidth;
          leftTextWidth -= fMarginWidth;
      }

      fLeft.getControl().setBounds(x, y, leftTextWidth, height);
      x += leftTextWidth;

      Control center = getCenterControl();
      // The center control is recreated if it is missing or disposed, so layout does not fail on
      // it.
      if (center == null || center.isDisposed())
          center = createCenterControl(composite);
      center.setBounds(x, y, centerWidth, height - scrollbarHeight);
      x += centerWidth;

      if (fRightCanvas != null) {
          fRightCanvas.setBounds(x, y, fMarginWidth, height - scrollbarHeight);
          fRightCanvas.redraw();
          x += fMarginWidth;
      }

      // The vertical scrollbar width is zero, so the right tree gets all of width2 minus its
      // margin.
      int scrollbarWidth = 0;
      int rightTextWidth = width2 - scrollbarWidth;
      if (fRightCanvas != null)
          rightTextWidth -= fMarginWidth;
      fRight.getControl().setBounds(x, y, rightTextWidth, height);
      x += rightTextWidth;

      // The summary header and bird's eye canvas sit right of the right tree; on Mac OS X the
      // button heights are enlarged, which shrinks the canvas height.
      if (fBirdsEyeCanvas != null) {
          int verticalScrollbarButtonHeight = scrollbarWidth;
          int horizontalScrollbarButtonHeight = scrollbarHeight;
          // Mac scrollbars need extra room
          if (SystemUtils.IS_OS_MAC_OSX) {
              verticalScrollbarButtonHeight += 2;
              horizontalScrollbarButtonHeight = 18;
          }
          if (fSummaryHeader != null)
              fSummaryHeader.setBounds(x + scrollbarWidth, y, BIRDS_EYE_VIEW_WIDTH, verticalScrollbarButtonHeight);
          y += verticalScrollbarButtonHeight;
          fBirdsEyeCanvas.setBounds(x + scrollbarWidth, y, BIRDS_EYE_VIEW_WIDTH,
                  height - (2 * verticalScrollbarButtonHeight + horizontalScrollbarButtonHeight));
      }
  }

  protected void copy(boolean leftToRight) { 
      // Copying between the structures is not supported
  }
  
  protected byte[] getContents(boolean left) { 
    return null;
  }

  @Override
  public boolean isClosed()
  {
    return false;
  }
  
  @Override
  public boolean isUseArrow()
  {
    return false;
  }

  @Override
  public boolean isAllowMiddleClick()
  {
    return false;
  }
  
  @Override
  public BaseNode getSelectedNode()
  {
    return null;
  }
  
  /**
   * The type argument is ignored, so every line is drawn at the standard width.
   */
  @Override
  public int getLineStyle(int type)
  {
    return LINE_STANDARD_WIDTH;
  }

  @Override
  public int getLineStandardWidth()
  {
    return LINE_STANDARD_WIDTH;
  }

  @Override
  public int getLineSelectedWidth()
  {
    return LINE_SELECTED_WIDTH;
  }


  @Override
  public Color getLineColor()
  {
    return _lineColor;
  }

  @Override
  public void deleteNode(BaseNode node)
  {
  }
  
  
  /**
   * Returns the line panel's width unchanged and does not draw on the GC.
   */
  @Override
  public int beforeRenderMiddle(Control linePanel, GC middleGc)
  {
    int width = linePanel.getBounds().width;
    return width;
  }

  /**
   * Walks the path back one component at a time until a match is found. For a three-component path
   * it tries all three, then the first two, then the first one, and finally returns the root
   * itself. A null root gives null.
   */
  protected BaseNode findOpposite(BaseNode thisNode, BaseNode oppositeRoot)
  {
    BaseNode oppositeNode = null;

    // Make sure we have a root
    if (oppositeRoot == null)
      return null;

    String path = thisNode.getIdentifyingPath();
    int comps = PathUtils.getPathComponentCount(path);

    while (true)
    {
      oppositeNode = oppositeRoot.findChildByPath(path);
      if (oppositeNode != null)
        break;

      // Try to find the partial path
      if (comps == 1)
      {
        oppositeNode = oppositeRoot;
        break;
      }
      comps--;
      path = PathUtils.getFirstComponents(comps, path);
    }

    return oppositeNode;

  }

  
  /**
   * Recursive and depth-first. A null node, which is what a null fRoot gives, ends the walk at
   * once.
   */
  protected void computeLineData(IDiffElement diffElement)
  {
    DiffNode dn = (DiffNode)diffElement;
    if (dn == null)
      return;
    
    // Kinds 0 and 3 get no line of their own; their children are still visited
    if (dn.getKind() != 0 && dn.getKind() != 3)
    {
      StructStructureCreator.Element left = (StructStructureCreator.Element)dn.getLeft();
      StructStructureCreator.Element right = (StructStructureCreator.Element)dn.getRight();
      System.out.println("diff: " + dn.getKind() + " " + left + " - " + right);

      BaseNode rightElem;
      BaseNode leftElem;

      // If one side is null, everything else in there is null
      int leftLinePosition = 0;
      int rightLinePosition = 0;
      // The side with no element is matched through findOpposite and given line position 2 instead
      // of 0.
      if (left == null)
      {
        rightElem = right._elemNode;
        // Find the opposite on the left side
        leftElem = findOpposite(rightElem, fLeft.getRootNode());
        leftLinePosition = 2;
      }
      else if (right == null)
      {
        leftElem = left._elemNode;
        // Find the opposite on the right side
        rightElem = findOpposite(leftElem, fRight.getRootNode());
        rightLinePosition = 2;
      } // Otherwise use the regular connections
      else
      {
        leftElem = left._elemNode;
        rightElem = right._elemNode;
      }

      // If either side cannot be resolved, the method returns before visiting this node's
      // children.
      if (leftElem == null || rightElem == null)
        return;

      // Climbs to the root. The outermost collapsed ancestor becomes the node the line attaches
      // to, with the element's own expansion ignored, and its line position is reset to 0. For
      // example, with c under b under root a, a collapsed b gives b, while a and b both collapsed
      // give a.
      BaseNode connectLeft = leftElem;
      BaseNode lookLeft = leftElem;
      while (lookLeft != null)
      {
        // If the parent is not open, then we want to show the box
        if (!fLeft.getTreeViewer().getExpandedState(lookLeft) && lookLeft != connectLeft)
        {
          connectLeft = lookLeft;
          leftLinePosition = 0;
        }

        lookLeft = lookLeft.getParentBaseNode();
      }

      BaseNode connectRight = rightElem;
      BaseNode lookRight = rightElem;
      while (lookRight != null)
      {
        // If the parent is not open, then we want to show the box

        if (!fRight.getTreeViewer().getExpandedState(lookRight) && lookRight != connectRight)
        {
          connectRight = lookRight;
          rightLinePosition = 0;
        }

        lookRight = lookRight.getParentBaseNode();
      }

      System.out.println("addPair: " + dn.getKind() + " " + connectLeft + " " + leftElem + " - " + connectRight + " " + rightElem);
      // Passes the attach nodes, the real elements, 0, and the two line positions to the line
      // handler.
      _lineHandler.addLinePair(connectLeft, connectRight, leftElem, rightElem, 0, leftLinePosition,
                               rightLinePosition);
    }

    // Do the children
    IDiffElement[] children = dn.getChildren();
    // Children are visited even when this node got no line of its own.
    for (int i = 0; i < children.length; i++)
    {
      computeLineData(children[i]);
    }

  }

  @Override
  public void computeLines()
  {
    // Starts the line layout from the current diff root, whose children are visited by
    // computeLineData.
    computeLineData(fRoot);
  }
}
