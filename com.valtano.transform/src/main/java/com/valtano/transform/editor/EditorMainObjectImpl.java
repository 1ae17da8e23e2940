package com.valtano.transform.editor;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.AppRuntime;
import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.IBaseTree;
import com.valtano.base.SelectedNodeAndTree;
import com.valtano.gui.GuiHandler;
import com.valtano.gui.GuiTree;
import com.valtano.transform.expr.ExprHolderNode;
import com.valtano.transform.expr.ExprNode;
import com.valtano.transform.expr.ExprParseException;
import com.valtano.transform.rep.delimited.DelimitedRepNode;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.TransformCounters;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;
import com.valtano.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.INavigationLocation;
import org.eclipse.ui.INavigationLocationProvider;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.part.EditorPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EditorMainObjectImpl extends EditorPart implements
    SelectedNodeAndTree,
    INavigationLocationProvider,
    EditorMainObject
{
    private static final Logger _log = LoggerFactory.getLogger(EditorMainObjectImpl.class);

    public SashForm             _splitElemExpr;

    // If the one executing has expressions or a test doc panel
    protected boolean           _supportsExprs;
    protected boolean           _supportsTestDocPanel;

    // If the one executing is showing expressions or the test doc panel
    protected boolean           _usesExprs;
    protected boolean           _usesTestDocPanel;

    protected ExpressionPanelHolder _currentSelectedExpressionPanel;

    protected StackLayout       _stackLayout;

    protected boolean           _needsValidation;

    protected Map<String, ExpressionPanelHolder> _exprPanelMap       = new HashMap<String, ExpressionPanelHolder>();

    protected Composite         _bottomPanel;
    protected Composite         _panelExprHolder;

    protected Label             _currentSelectedNodeLabel;
    protected Widget            _rootControl;

    protected SelectionListener _tabSelectionListener;

    protected List<ISelectionChangedListener> _selectionChangedListeners;

    protected BaseMainNode      _mainNode;

    protected BaseNode          _currentSelectedTopNode;

    protected BaseNode          _currentSelectedNode;

    protected BaseNode          _currentUserSelectedNode;
    protected IBaseTree         _currentSelectedTree;

    boolean                     _ignoreUserSelect;

    private boolean             _refreshing;

    // Taken from the editor's expression display mode when the controls
    // are created
    protected boolean           _showTree;

    // Used for all communication with the editor package
    Editor                      _editor          = Editor
                                                     .getOrCreateEditor();

    protected EditorMainObjectDelegate _delegate        = new EditorMainObjectDelegate(
                                                              this);

    protected ActionGroup       _actionGroup;

    protected boolean           _preferDocTab;

    protected EditorTestDocViewer _docViewer;

    protected ExecutionStatusInternal _autoResults;

    protected DelimitedRepNode  _delimitedRepNode;

    protected boolean           _allowLocationRecording;

    protected String            _helpContext;

    public Editor getEditor()
    {
        return _editor;
    }

    @Override
    public void init(IEditorSite site, IEditorInput input)
            throws PartInitException
    {

        // Marks this editor as the one being set up; createPartControl clears it in its finally
        // block. This runs before _delegate.init, which receives the site and input. _mainNode is
        // dereferenced below, so it must be set by this point.
        _editor._initializingEditor = this;
        _delegate.init(site, input);
        setSite(site);
        setInput(input);

        // Set the name of the editor to indicate the name of the
        // file that it edits
        if (_mainNode.getResource() != null)
        {
            setPartName(BaseTypeNode
                    .getNameSansExtension(_mainNode.getResource()));
        }
        else
        {
            setPartName(input.getName());
        }

        // Use icons instead of the same one for everything
        if (_mainNode instanceof StructNode)
        {
            AppRuntime runtime = AppEditorHelper.getEditor().getRuntime();
            BaseTypeNode type = runtime.getNodeTypeManager()
                    .getNodeTypeForRepType("EDITOR_STRUCT_ICON");
            if (type != null)
            {
                GuiHandler guiHandler = (GuiHandler)type.getGuiHandler();
                if (guiHandler != null)
                {
                    setTitleImage(guiHandler.getIcon());
                }
            }
        }
        else
        {
            setTitleImage(((GuiHandler)_mainNode.getBaseTypeNode()
                    .getGuiHandler()).getIcon());
        }

        // Balanced by the decrement in dispose.
        getTransformCounters()._currentEditors++;
    }

    public String getTitleToolTip()
    {
        return BaseTypeNode.removeExtensionStatic(super.getTitleToolTip());
    }

    public IEditorSite getEditorSite()
    {
        return _delegate.getEditorSite();
    }

    public IEditorInput getEditorInput()
    {
        return _delegate.getEditorInput();
    }

    public boolean isSaveAsAllowed()
    {
        return _delegate.isSaveAsAllowed();
    }

    /** Also dirty while the text typed in the expression tab is not the holder's expression yet (Save takes it). */
    public boolean isDirty()
    {
        return _delegate.isDirty() || isExprTextTyped();
    }

    private boolean isExprTextTyped()
    {
        if (!_usesExprs || _showTree || _currentSelectedExpressionPanel == null || _panelExprHolder.isDisposed()
            || !(_currentSelectedTopNode instanceof ExprHolderNode) || !_currentSelectedExpressionPanel.hasTrees())
            return false;
        int tab = _currentSelectedExpressionPanel.getSelectionIndex();
        int index = tab < 0 ? -1 : _currentSelectedExpressionPanel.getExprIndex(tab);
        ExprHolderNode holder = (ExprHolderNode)_currentSelectedTopNode;
        return index >= 0 && holder.isExprAllowedForUi(index) && _currentSelectedExpressionPanel.getTree(index) != null
            && !_currentSelectedExpressionPanel.getExprText(index).equals(holder.getExprText(index));
    }

    public void doSaveAs()
    {
        _delegate.doSaveAs();
    }

    // save the contexts
    @Override
    public void doSave(IProgressMonitor monitor)
    {
        // If we've been closed, don't do anything
        if (_editor == null)
            return;

        saveCurrentExpr();
        _delegate.doSave(monitor);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object getAdapter(Class key)
    {

        if (key.equals(IContextProvider.class))
            return (_delegate.getContextProvider());
        return super.getAdapter(key);
    }

    @Override
    public String getHelpContext()
    {
        return (_helpContext);
    }

    public void updateModificationStamp()
    {
        _delegate.updateModificationStamp();
    }

    /*
     * Return the undo context for this editor
     */
    public IUndoContext getUndoContext()
    {
        return _delegate.getUndoContext();
    }

    /**
     * Gets the expected class.
     * 
     * @return the expected class
     */
    abstract public Class getExpectedClass();

    /**
     * This is called by the Eclipse environment
     */
    @Override
    public void createPartControl(Composite parent)
    {
        // Use this plugin's class loader while the controls are created

        ClassLoader saveCl = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

        try
        {
            _editor.getPartActions().initPartActions(this,
                    getEditorSite().getActionBars());

            // Get the expression display mode from the editor
            _showTree = _editor.getExprDisplayMode();

            _docViewer = new EditorTestDocViewerImpl(this);

            // Determines if we have expressions and/or the test doc panel
            // for the current editor. It is based on two things:
            // 1. The editor code supports having the panels
            // 2. The capabilities of our execution engine supports the
            // appearance of the panels
            if (_supportsExprs
                && _editor.hasCapability(getCapabilityCategory(), 65536))
                _usesExprs = true;

            if (_supportsTestDocPanel
                && _editor.hasCapability(getCapabilityCategory(), 131072))
                _usesTestDocPanel = true;

            // If we are not using expressions and the test doc panel,
            // we create the components directly into the original super
            // parent.
            // If we are using one or both, then we have job of creating
            // a holder for
            // both inside of the split pane.
            if (!_usesExprs && !_usesTestDocPanel)
            {
                createComponents(parent);
            }
            else
            {
                // The parent has to be a sash so that the split
                // actually takes place. the
                // FillLayout is so that the editor actually fills
                // the whole assigned space.
                _splitElemExpr = new SashForm(parent, SWT.VERTICAL
                    | SWT.BORDER);
                _splitElemExpr.setLayout(new FillLayout());
                createComponents(_splitElemExpr);

                createExprControls();
            }
            boolean prevIgnore = false;
            try
            {
                // Initial population must not mark the document dirty; the previous flag is
                // restored so that nested ignore scopes stay correct.
                prevIgnore = _mainNode.startIgnoreSetDirty();

                init();

                // Depending on the type, we may execute some
                // logic to fill in the page
                _docViewer.init();
            }
            finally
            {
                _editor._initializingEditor = null;
                _mainNode.endIgnoreSetDirty(prevIgnore);
            }
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(saveCl);
        }
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener)
    {
        synchronized (this)
        {
            if (_selectionChangedListeners == null)
                _selectionChangedListeners = new ArrayList<ISelectionChangedListener>();
            // Duplicates are ignored, so each listener is notified once per change.
            if (_selectionChangedListeners.contains(listener))
                return;
            _selectionChangedListeners.add(listener);
        }
    }

    public ISelection getSelection()
    {
        Object sel = getSelectedNode();
        if (sel != null)
            return new StructuredSelection(sel);
        else if (_mainNode == null)
            return StructuredSelection.EMPTY;
        else
            return new StructuredSelection(_mainNode);
    }

    public void removeSelectionChangedListener(ISelectionChangedListener listener)
    {
        synchronized (this)
        {
            if (_selectionChangedListeners == null)
                return;

            _selectionChangedListeners.remove(listener);
        }
    }

    public void setSelection(ISelection selection)
    {
        // Only single BaseNode selections are accepted. An empty selection clears the current one,
        // and anything else throws IllegalArgumentException.
        IStructuredSelection sel = (IStructuredSelection)selection;
        Object obj = sel.getFirstElement();
        if (obj == null)
        {
            selectionChanged(null, null, false);
        }
        else
        {
            if (sel.size() > 1)
                throw new IllegalArgumentException(
                        "May only select single nodes");

            if (obj instanceof BaseNode)
            {
                BaseNode node = (BaseNode)obj;
                selectionChanged(node.getTree(), node, false);
                return;
            }
            throw new IllegalArgumentException(
                    "Selected node must be BaseNode: " + obj);
        }
    }

    public INavigationLocation createEmptyNavigationLocation()
    {
        if (_editor.isSuppressGuiUpdate())
            return (null);

        return (new EmoLocation(this));
    }

    public INavigationLocation createNavigationLocation()
    {
        if (_editor.isSuppressGuiUpdate())
            return (null);

        EmoLocation emol = (EmoLocation)createEmptyNavigationLocation();
        emol._node = getUserSelectedNode();

        if (_log.isDebugEnabled())
            _log.debug("createNavigationLocation: " + emol);

        return (emol);
    }

    private void createExprControls()
    {
        _bottomPanel = new Composite(_splitElemExpr, SWT.NONE);
        _bottomPanel.setLayout(new GridLayout());
        _panelExprHolder = new Composite(_bottomPanel, SWT.NONE);

        _stackLayout = new StackLayout();
        _panelExprHolder.setLayout(_stackLayout);
        _panelExprHolder.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Equal weights apply only when both the component area and the expression panel are in
        // the sash.
        if (_splitElemExpr.getChildren().length == 2)
        {
            // Make the top and bottom half of the tree the same.
            _splitElemExpr.setWeights(new int[] { 50, 50 });
        }
        _tabSelectionListener = new SelectionListener()
        {
            public void widgetSelected(SelectionEvent e)
            {
                if (_log.isDebugEnabled())
                    _log.debug("selected tab changed: "
                        + _currentSelectedExpressionPanel.getSelectionIndex());
                // A tab change caused by refreshExprNode must not save. Saving then would write
                // half-refreshed panel content back into the node. The save targets the previously
                // selected tab, because that is the one the user was editing.
                if (!_refreshing)
                    saveExprTab(_editor.getExprDisplayMode(),
                            _currentSelectedExpressionPanel.getPrevSelectionIndex());
                // Remember the new tab so the next change saves the right one.
                _currentSelectedExpressionPanel.setPrevSelectionIndex(_currentSelectedExpressionPanel.getSelectionIndex());
            }

            public void widgetDefaultSelected(SelectionEvent e)
            {
            }
        };
    }

    /**
     * Creates the components.
     * 
     * @param body
     *            the body
     */
    protected void createComponents(Composite body)
    {
    }

    protected void init()
    {
    }

    public void dirtyStateChanged()
    {
        _delegate.dirtyStateChanged();
    }

    public void fireDirtyChanged()
    {
        firePropertyChange(PROP_DIRTY);
    }

    public void selectionChanged(IBaseTree tree, BaseNode node, boolean userSelect)
    {
        if (_log.isDebugEnabled())
            _log.debug("selectionChanged: " + node + " " + tree
                + (userSelect ? " user" : ""));
        // Compared by identity, so listeners are notified only when a different node object is
        // selected. The tree and user fields are updated regardless.
        boolean needSelectionChanged = _currentSelectedNode != node;
        _currentSelectedNode = node;
        _currentSelectedTree = tree;

        if (userSelect)
        {
            _currentUserSelectedNode = node;
        }

        if (isTopTree(tree))
        {
            setCurrentSelectedTopNode(node);
        }

        if (needSelectionChanged)
        {
            fireSelectionChanged(node);
        }
        // Navigation history is marked only after the user selects something other than the
        // initial root; from then on, every user selection is recorded. Deactivating the part also
        // turns recording on.
        if (userSelect)
        {
            if (node != null)
            {
                if (!isInitialNodeSelected(node))
                    _allowLocationRecording = true;

                if (_allowLocationRecording)
                    getSite().getPage().getNavigationHistory().markLocation(
                            this);
            }
        }
        _editor.getPartActions().setupActions(this);
    }

    protected boolean isInitialNodeSelected(BaseNode node)
    {
        return (node.isRoot());
    }

    protected void fireSelectionChanged(BaseNode node)
    {
        // copy listeners into a local list in case one is
        // removed during the loop.
        List copiedListeners = new ArrayList();
        synchronized (this)
        {
            if (_selectionChangedListeners == null)
                return;
            copiedListeners.addAll(_selectionChangedListeners);
        }

        IStructuredSelection sel;
        if (node == null)
        {
            sel = new StructuredSelection();
        }
        else
        {
            sel = new StructuredSelection(node);
        }
        SelectionChangedEvent e = new SelectionChangedEvent(this, sel);

        Iterator<ISelectionChangedListener> it = copiedListeners.iterator();
        while (it.hasNext())
        {
            ISelectionChangedListener lis = (ISelectionChangedListener)it.next();
            lis.selectionChanged(e);
        }
    }

    /**
     * Checks to see if the current tree is the top tree. Depending on the
     * editor, the top tree can be different.
     * 
     * @param tree
     *            tree to check if it is the top level tree
     * @return true if it is.
     */
    protected abstract boolean isTopTree(IBaseTree tree);

    protected IBaseTree getTree(int treeType, int treeNumber)
    {
        // Only tree type 6 is resolved here; any other type gives null.
        if (treeType == 6)
        {
            return _currentSelectedExpressionPanel.getTree(treeNumber);
        }

        return null;
    }

    public void refresh()
    {
        if (_editor == null)
            return;

        _editor.displaySyncExec(new Runnable()
        {
            public void run()
            {
                refreshSubclass();
            }
        });
    }

    protected void refreshSubclass()
    {
        // Refresh the pane with the expr panels
        refreshExprHolder(true, false);
    }

    // Pass the focus to the tree of the selected node (the edit commands act there), else to the
    // main control for this page
    public void setFocus()
    {
        if (_currentSelectedTree instanceof GuiTree && ((GuiTree)_currentSelectedTree).isControlOkToUse()
            && ((GuiTree)_currentSelectedTree).getSwtTree().setFocus())
            return;
        if (_splitElemExpr != null)
            _splitElemExpr.setFocus();
    }

    public EditorTestDocViewer getDocViewer()
    {
        return _docViewer;
    }

    public RepNode getCurrentRep()
    {
        return null;
    }

    @Override
    public void partActivated()
    {
        try
        {
            _delegate.partActivated();
        }
        catch (CoreException e)
        {
            Util.impossible(e);
        }

        refresh();

        if (_docViewer != null)
        {
            _docViewer.partActivated();
        }

        // Reselect the current top node in its tree
        if (getCurrentSelectedTopNode() != null)
        {
            IBaseTree tree = getCurrentSelectedTopNode().getTree();
            if (tree != null)
            {
                // Flag 2 is left out while _ignoreUserSelect is set, so that reselection is not
                // treated as a user selection.
                tree
                        .selectNode(getCurrentSelectedTopNode(),
                                (_ignoreUserSelect ? 0
                                        : 2)
                                        | 8);
            }
        }
    }

    @Override
    public void partDeactivated()
    {
        _delegate.partDeactivated();
        _allowLocationRecording = true;
    }

    /*
     * Reloads the main node from the specified file.
     */
    public void reloadEditor(Editor e, BaseMainNode mainNode, IFile file)
    {
        if (e.getRuntime() == null)
        {
            return;
        }

        // The old node is forgotten and _mainNode is cleared before closing, so the close does not
        // act through this editor on a node that is being replaced.
        e.getRuntime().forgetMainNode(mainNode, 1);

        _mainNode = null;

        // Close this one up
        e.closeMainNode(mainNode, false);

        // Reopen
        BaseMainNode newMainNode = e.getRuntime().findMainNode(file);
        if (newMainNode != null)
        {
            e.setCurrentMainNode(newMainNode, 8);

            // Update all references to the old node with the new node
            e.getDependencyManager().nodeReplaced(mainNode, newMainNode);
        }
    }

    /*
     * Actually did the move of the file, now we just need to tell the resource
     * to update itself in this editor
     */
    public void resourceMoved(BaseMainNode oldNode, IFile newFile)
    {
        Editor e = _editor;
        if (e == null)
            return;

        AppRuntime runtime = e.getRuntime();
        if (runtime == null)
            return;

        _mainNode = null;
        e.closeMainNode(oldNode, false);

        BaseMainNode newMainNode = runtime.findMainNode(newFile);
        if (newMainNode != null)
            e.setCurrentMainNode(newMainNode, 8);
    }

    /*
     * Required override of the subclass to know where both the expression
     * capabilities are kept.
     */
    protected abstract int getCapabilityCategory();

    public void validateExpr()
    {
        saveCurrentExpr();
    }

    Widget getControl()
    {
        return (_rootControl);
    }

    public IBaseTree getTree(int num)
    {
        return _currentSelectedExpressionPanel.getTree(num);
    }

    public void setMainNode(BaseMainNode mainNode)
    {
        _mainNode = mainNode;
    }

    public BaseMainNode getMainNode()
    {
        return _mainNode;
    }

    public BaseNode getCurrentSelectedTopNode()
    {
        return _currentSelectedTopNode;
    }

    public void setNeedsValidation(boolean needs)
    {
        _needsValidation = needs;
    }

    public boolean isNeedsValidation()
    {
        return _needsValidation;
    }

    public void setAutoResults(ExecutionStatusInternal results)
    {
        _autoResults = results;
    }

    public ExecutionStatusInternal getAutoResults()
    {
        return _autoResults;
    }

    public DelimitedRepNode getDelimitedRepNode()
    {
        return _delimitedRepNode;
    }

    public void setDelimitedRepNode(DelimitedRepNode delimitedRepNode)
    {
        _delimitedRepNode = delimitedRepNode;
    }

    public void setIgnoreUserSelect(boolean ignore)
    {
        _ignoreUserSelect = ignore;
    }

    /**
     * Same-node calls return early, so reselecting the current node neither saves nor refreshes.
     * The pending expression is saved before _currentSelectedTopNode changes, because saving reads
     * the node it belongs to.
     */
    public void setCurrentSelectedTopNode(BaseNode node)
    {
        if (node == _currentSelectedTopNode)
            return;

        saveCurrentExpr();

        _currentSelectedTopNode = node;

        if (_currentSelectedTopNode != null)
        {
            String text;
            // A node with a null name shows an empty status message instead of its toString.
            if (_currentSelectedTopNode.getName() == null)
            {
                text = "";
            }
            else
            {
                text = _currentSelectedTopNode.toString();
            }
            _delegate.getStatusLine().setMessage(text);
        }

        _editor.displaySyncExec(new Runnable()
        {
            public void run()
            {
                refreshExprHolder(true, true);
            }
        });
    }

    /** @return the current selected node in the tree. */
    public BaseNode getSelectedNode()
    {
        return _currentSelectedNode;
    }

    /** @return the current user selected node in the tree. */
    public BaseNode getUserSelectedNode()
    {
        return _currentUserSelectedNode;
    }

    /** @return the current selected tree. */
    public IBaseTree getSelectedTree()
    {
        return _currentSelectedTree;
    }

    public int getSelectedExprIndex()
    {
        int selectedTabIndex = _currentSelectedExpressionPanel.getSelectionIndex();
        return _currentSelectedExpressionPanel.getExprIndex(selectedTabIndex);
    }

    public void selectExprByType(int exprType)
    {
        if (_log.isDebugEnabled())
        {
            _log.debug("selectExprByType: " + exprType);
        }
        _currentSelectedExpressionPanel.setSelection(_currentSelectedExpressionPanel.getTabIndex(exprType));
    }

    public int getExprTabIndex(int num)
    {
        return _currentSelectedExpressionPanel.getTabIndex(num);
    }

    public String getExprText(int index)
    {
        return _currentSelectedExpressionPanel.getExprText(index);
    }

    public void setExprText(int index, String expr)
    {
        _currentSelectedExpressionPanel.setExprText(index, expr);
    }

    public void refreshAllExprs(final boolean newExprHolder)
    {
        _editor.displaySyncExec(new Runnable()
        {
            public void run()
            {
                _log.debug("refreshAllExprs");

                if (!_usesExprs)
                {
                    if (_usesTestDocPanel)
                    {
                        _currentSelectedExpressionPanel.setSelection(0);
                    }
                    return;
                }

                if (_currentSelectedTopNode == null)
                    return;

                if (!_currentSelectedExpressionPanel.hasTrees())
                {
                    return;
                }

                // Find the most likely tree to select before refreshing
                // all the trees so we select the tab appropriately.
                int highWeight = -1;
                int highExprIndex = 0;
                // Weight each shown tree so the tab selected after refresh is the most likely one.
                // A present expression adds 1000, so any real expression beats an empty slot; for
                // example, weights 5 (empty) and 2 (set) give 5 and 1002. Ties keep the lower
                // index, and with nothing allowed index 0 is used.
                for (int i = 0; i < _currentSelectedExpressionPanel.getNbrOfTrees(); i++)
                {
                    if (_currentSelectedExpressionPanel.getTree(i) == null)
                    {
                        continue;
                    }

                    if (_currentSelectedTopNode instanceof ExprHolderNode)
                    {
                        ExprHolderNode exprHolder = (ExprHolderNode)_currentSelectedTopNode;

                        if (exprHolder.isExprAllowedForUi(i))
                        {
                            int weight = exprHolder.getExprWeight(i);

                            if (exprHolder.getExpr(i) != null)
                            {
                                // If we have a real expression, consider it
                                // much more important.
                                weight += 1000;
                            }

                            if (weight > highWeight)
                            {
                                highWeight = weight;
                                highExprIndex = i;
                            }
                        }
                    }

                    // Every tree is refreshed, not only the best one; the loop only skips slots
                    // with no tree.
                    refreshExprNode(i, newExprHolder);
                }

                // Tab selection only changes when switching to a new holder, so a plain refresh
                // leaves the user's current tab in place.
                if (!newExprHolder)
                    return;

                if (_preferDocTab)
                {
                    selectDocTab();
                    return;
                }

                int tabIndex = _currentSelectedExpressionPanel.getTabIndex(highExprIndex);
                _currentSelectedExpressionPanel.setSelection(tabIndex);
            }
        });
    }

    // Create the key into the table of expression panels based on the
    // actual expression fields used by the selected node.
    protected String[] createExprPanelKey(StringBuffer sb)
    {
        String[] exprDisplayNames = null;

        if (!_usesExprs)
            return (exprDisplayNames);

        if (!(_currentSelectedTopNode instanceof ExprHolderNode))
        {
            return (exprDisplayNames);
        }

        ExprHolderNode exprHolderNode = (ExprHolderNode)_currentSelectedTopNode;
        String[] exprNames = exprHolderNode.getExprNames();
        exprDisplayNames = exprHolderNode.getExprDisplayNames();

        for (int treeNum = 0; treeNum < exprNames.length; treeNum++)
        {
            if (!exprHolderNode.isExprAllowedForUi(treeNum))
            {
                continue;
            }
            sb.append(treeNum);
        }

        return (exprDisplayNames);
    }

    @Override
    public void refreshExprHolder(boolean refreshExprs, boolean newExprHolder)
    {
        // Widget access below requires the SWT display thread; any other thread is treated as a
        // programming error.
        if (Thread.currentThread() != Display.getCurrent().getThread())
        {
            Util.impossible("We must be on the UI thread for this");
        }

        // If we have been disposed of, don't do anything
        if (_panelExprHolder == null)
        {
            return;
        }

        if (_currentSelectedTopNode != null)
        {
            // If we have expressions, we need to modify the expression
            // panel
            StringBuffer sb = new StringBuffer();
            String[] exprDisplayNames = createExprPanelKey(sb);
            String exprPanelKey = sb.toString();
            // Panels are built once per key and reused, so switching between similar nodes does
            // not recreate widgets.
            _currentSelectedExpressionPanel = (ExpressionPanelHolder)_exprPanelMap.get(exprPanelKey);
            if (_currentSelectedExpressionPanel == null)
            {
                _currentSelectedExpressionPanel = createExpressionPanel(
                        exprPanelKey, exprDisplayNames);
                _exprPanelMap.put(exprPanelKey, _currentSelectedExpressionPanel);
            }

            _currentSelectedExpressionPanel.setExprDisplayMode(_showTree);

            refreshNonExpr(3);

            // Only a top node that is an ExprHolderNode has expressions to refresh from.
            if (_currentSelectedTopNode instanceof ExprHolderNode)
                _currentSelectedExpressionPanel.refreshFromExprHolder(((ExprHolderNode)_currentSelectedTopNode));
        }

        if (refreshExprs)
        {
            refreshAllExprs(newExprHolder);
        }
    }

    protected ExpressionPanelHolder createExpressionPanel(String exprPanelKey,
            String[] exprDisplayNames)
    {
        return new SelectedNodeExpressionPanelHolder(this, exprPanelKey,
                exprDisplayNames);
    }

    public void selectDocTab()
    {
        if (_currentSelectedExpressionPanel != null
            && _currentSelectedExpressionPanel.hasDocTab())
            _currentSelectedExpressionPanel.setSelection(
                    _currentSelectedExpressionPanel.getDocTabIndex());
    }

    protected void selectNonExprTab()
    {
        selectDocTab();
    }

    // Refresh the documentation area
    public void refreshDoc()
    {
        if (_docViewer != null)
            _docViewer.refreshDoc();
    }

    // Refresh the non expression related controls in the panel
    public void refreshNonExpr(int type)
    {
        if (_docViewer != null && _currentSelectedExpressionPanel != null
            && _currentSelectedTopNode != null
            && (type & 1) != 0)
        {
            _docViewer.setCurrentNode(_currentSelectedTopNode,
                    _currentSelectedExpressionPanel.getDocControlHolder());
        }
    }

    /*
     * Refresh a specific data item expression.
     */
    private void refreshExprNode(final int exprIndex, boolean newExprHolder)
    {

        // If the tab is not displayed, then there is no reason to
        // refresh.
        if (_currentSelectedExpressionPanel.getTree(exprIndex) == null)
            return;

        BaseNode selectedNode = _currentSelectedTopNode;

        try
        {
            // Guards the tab listener for the length of the refresh, and is cleared in finally
            // even on early return, so ordinary tab changes go back to saving.
            _refreshing = true;

            if (_log.isDebugEnabled())
                _log.debug("refreshExprNode:  exprInd: " + exprIndex
                    + " exprHolder: " + selectedNode);

            // Get the real expression holder
            ExprHolderNode exprHolder = null;
            if (selectedNode instanceof ExprHolderNode)
                exprHolder = (ExprHolderNode)selectedNode;

            // Treat an expression not allowed in the UI as having no holder
            if (exprHolder != null
                && !exprHolder.isExprAllowedForUi(exprIndex))
            {
                exprHolder = null;
            }

            // If we've switching exprholders, then we need to reset the
            // tree root node
            if ((exprHolder == null || newExprHolder)
                && _currentSelectedExpressionPanel.getTree(exprIndex).getRootNode() != null)
            {
                _currentSelectedExpressionPanel.getTree(exprIndex).setRootNode(
                        null);
            }

            _currentSelectedExpressionPanel.getTree(exprIndex).setTreePasteNode(
                    exprHolder);

            // If there's no exprHolder, we have a blank page
            if (exprHolder == null)
            {
                _currentSelectedExpressionPanel.getTree(exprIndex).setRootNode(
                        null);
                _currentSelectedExpressionPanel.getTree(exprIndex).setEnclosingNode(
                        null);
                _currentSelectedExpressionPanel.setExprText(exprIndex, "");
                return;
            }

            // Set the text first

            String text = exprHolder.getExprText(exprIndex);
            if (text == null)
                text = "";

            _currentSelectedExpressionPanel.setExprText(exprIndex, text);

            // If not a new expression, then do nothing
            if (_currentSelectedExpressionPanel.getTree(exprIndex).getRootNode() == exprHolder.getExpr(exprIndex))
                return;

            // Set expr holder (for adding to tree) first
            _currentSelectedExpressionPanel.getTree(exprIndex).setEnclosingNode(
                    exprHolder);

            _currentSelectedExpressionPanel.getTree(exprIndex).setRootNode(
                    exprHolder.getExpr(exprIndex));

            _editor.showWaitCursorWhile(new Runnable()
            {
                public void run()
                {
                    _currentSelectedExpressionPanel.getTree(exprIndex).expandAll();
                }
            }, 32);
        }
        finally
        {
            _refreshing = false;
        }
    }

    /**
     * Runs synchronously on the UI thread and checks _editor again inside, because the editor may
     * be disposed before the runnable runs.
     */
    public void saveCurrentExpr()
    {
        // If we've been closed, then none of this matters
        if (_editor == null)
            return;

        // This has to be done on the UI thread since
        // it interacts with the UI

        _editor.displaySyncExec(new Runnable()
        {
            public void run()
            {
                if (_editor != null)
                    saveCurrentExpr(_editor.getExprDisplayMode());
            }
        });
    }

    private void saveCurrentExpr(boolean currentMode)
    {
        if (_currentSelectedExpressionPanel == null)
            return;

        saveExprTab(currentMode,
                _currentSelectedExpressionPanel.getSelectionIndex());
    }

    private void saveExprTab(boolean currentMode, int tabIndex)
    {
        if (!_usesExprs)
            return;

        if (_currentSelectedTopNode == null)
            return;

        _log.debug("saveCurrentExpr");

        // -1 means no tab is selected, so there is nothing to save.
        if (tabIndex == -1)
            return;

        if (_currentSelectedExpressionPanel.hasTrees()
            && _currentSelectedExpressionPanel.getExprIndex(tabIndex) >= 0)
        {

            saveExpr(currentMode,
                    _currentSelectedExpressionPanel.getExprIndex(tabIndex));
        }
    }

    /**
     * Writes the panel's content for one expression back into the selected top node. In tree mode
     * the tree's root node is stored as is; in text mode the text is parsed, and a parse error is
     * shown to the user and leaves the holder as it was.
     */
    private void saveExpr(boolean currentMode, int exprIndex)
    {
        // Save the expression into the appropriate location
        if (_currentSelectedExpressionPanel.getTree(exprIndex) == null)
        {
            return;
        }

        // Make sure the selected node has an expr holder
        BaseNode selectedNode = _currentSelectedTopNode;
        if (!(selectedNode instanceof ExprHolderNode))
            return;

        ExprHolderNode currentExprHolder = (ExprHolderNode)selectedNode;

        if (_log.isDebugEnabled())
            _log.debug("saveExpr:  exprInd: " + exprIndex + " exprHolder: "
                + selectedNode);

        if (currentMode)
        {
            currentExprHolder.setExpr(exprIndex,
                    (ExprNode)_currentSelectedExpressionPanel.getTree(exprIndex).getRootNode());
        }
        else
        {
            String text = _currentSelectedExpressionPanel.getExprText(exprIndex);
            // An empty text box clears the expression, because null is passed to the holder
            // instead of an empty string.
            if (text.length() == 0)
            {
                // Valid way to delete an expression (rather than by
                // going to the tree view and explicitly deleting the node)
                text = null;
            }

            try
            {
                if (_log.isDebugEnabled())
                    _log.debug("saveExpr (text): " + text);

                currentExprHolder.setExprText(exprIndex, text);
                // Rebuild the tree from the freshly parsed expression so that both views agree
                // after a text edit.
                refreshExprNode(exprIndex, false);
            }
            catch (ExprParseException ex)
            {
                _editor.showError(
                        GuiMessages.EditorMainObject_ErrorParsingExprText, ex);
                return;
            }
        }
    }

    public void setExprDisplayMode(boolean showTree)
    {
        if (_showTree == showTree)
            return;

        // The content has to be saved under the mode it was typed in, before the switch. Saving
        // after _showTree changes would read the wrong view and lose the user's edits.
        saveCurrentExpr(_showTree);

        if (_currentSelectedExpressionPanel != null)
            _currentSelectedExpressionPanel.setExprDisplayMode(showTree);

        // Updated only after the save and the panel switch, so the save above still sees the old
        // mode.
        _showTree = showTree;

        refreshAllExprs(false);
    }

    void close()
    {
        if (_actionGroup != null)
            _actionGroup.dispose();

        // Determine if was dirty before the close. This is passed on
        // when the main node is reported as closed.

        boolean dirty = isDirty()
            && !_editor.getWorkbenchWindow().getWorkbench().isClosing();

        _delegate.close();

        if (_mainNode != null)
        {
            _mainNode.doClose();

            if (_docViewer != null)
                _docViewer.dispose();

            _editor.mainNodeClosed(this, _mainNode, dirty);
        }

        // References are dropped even when _mainNode was already null, so a closed editor holds no
        // nodes.
        _mainNode = null;
        _currentSelectedTopNode = null;
        _currentSelectedNode = null;
        _currentUserSelectedNode = null;
        _currentSelectedTree = null;
        _docViewer = null;
        _delimitedRepNode = null;
        _autoResults = null;
    }

    public boolean isClosed()
    {
        if (_editor == null)
        {
            return true;
        }

        return false;
    }

    @Override
    public void dispose()
    {
        // The counter is read before close and before _editor is nulled, because
        // getTransformCounters dereferences _editor. A null _editor afterwards is how isClosed and
        // the save paths detect disposal.
        getTransformCounters()._currentEditors--;
        close();
        _editor = null;
        super.dispose();
    }

    public String toString()
    {
        return getClass().getSimpleName() + ": " + _mainNode;
    }

    public void updateGui()
    {
        // does nothing for this object
    }

    public TransformCounters getTransformCounters()
    {
        // Throws if called after dispose, since _editor is then null.
        return (TransformCounters)_editor.getRuntime().getCounters();
    }
}
