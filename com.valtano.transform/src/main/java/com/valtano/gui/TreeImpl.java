/*
 * Shows a tree of BaseNode objects in a JFace TreeViewer, keeps it in step with model changes and
 * passes user actions on to registered listeners. The inner Content provider asks the
 * label-and-content provider for children and registers this tree as delta listener on each parent
 * and child it lists, so add, change and remove calls arrive for the nodes shown. Those calls move
 * to the display thread through inUi and refresh the affected subtree. Selection, expansion,
 * scrolling and refreshes go out to the select, scroll and visible-change listener lists.
 * Disposing the tree unregisters it from every watched node.
 */
package com.valtano.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.IDeltaListener;
import com.valtano.base.NodeScrollListener;
import com.valtano.base.NodeSelectListener;
import com.valtano.base.PasteException;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * A tree viewer over nodes. It follows the changes of the nodes it shows (IDeltaListener on each
 * node whose children it listed), tells its listeners of selections, expansions and scrolling,
 * shows the popup menu of the selected node's type (or of the tree's popup type) and lets nodes be
 * dragged and dropped onto nodes.
 */
public class TreeImpl implements GuiTree, IDeltaListener
{
    protected GuiAppEditor                _editor;
    protected String                      _name;
    protected int                         _type;
    protected int                         _number;
    protected TreeViewer                  _viewer;
    protected LabelAndContentProviderImpl _provider;
    protected BaseNode                    _rootNode;
    protected BaseMainNode                _mainNode;
    /**
     * Fallback drop target when no tree paste node is set; while set, it also keeps setMainNode
     * from making the main node the root.
     */
    protected BaseNode                    _enclosingNode;
    /**
     * Preferred over _enclosingNode by getTreePasteNode; receives drops made on the empty area
     * below the items.
     */
    protected BaseNode                    _treePasteNode;
    /**
     * Popup menu source when nothing is selected; also the type that lets add() turn a newly added
     * node into the root.
     */
    protected BaseTypeNode                _popupType;
    /**
     * True: the root is the single top item. False: the root is the viewer input, so its children
     * become the top items.
     */
    protected boolean                     _rootVisible = true;
    protected boolean                     _expandOnPaste;
    protected boolean                     _showOnlyVisible;
    /**
     * While set, double-click, the popup menu, drag start and drops are all switched off.
     */
    protected boolean                     _locationOnly;
    /** Set while the program (not the user) changes the selection. */
    protected boolean                     _programSelect;
    /**
     * Set from option bit 2 only during selectNode, so a program selection is reported to
     * listeners as a user one.
     */
    protected boolean                     _userSelect;
    /** The nodes this tree listens to. */
    protected Set<BaseNode>               _watched = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Copy-on-write lists let a listener add or remove listeners while being notified without
     * breaking the loop.
     */
    protected List<NodeSelectListener>    _selectListeners = new CopyOnWriteArrayList<>();
    protected List<VisibleChangeListener> _visibleListeners = new CopyOnWriteArrayList<>();
    protected List<NodeScrollListener>    _scrollListeners = new CopyOnWriteArrayList<>();

    public TreeImpl(Composite parent, GuiAppEditor editor, String name, Object unused, int number)
    {
        // No extra SWT style bits.
        this(parent, editor, name, unused, number, SWT.NONE);
    }

    /**
     * @param number the tree's number among its owner's trees
     * @param style extra SWT style of the tree (SWT.BORDER ...)
     */
    public TreeImpl(Composite parent, GuiAppEditor editor, String name, Object unused, int number,
            int style)
    {
        _editor = editor;
        _name = name;
        _number = number;
        _provider = new LabelAndContentProviderImpl(this);
        // SWT.MULTI allows several selected items, but getSelectedNode and dragged only use the
        // first one.
        _viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | style);
        // Lets the viewer find an element's item by hash, which refresh(node), expandToLevel and
        // reveal use; the nodes' equals and hashCode then decide item identity.
        _viewer.setUseHashlookup(true);
        // Content delegates to _provider, so node watching happens as the viewer pulls children.
        _viewer.setContentProvider(new Content());
        _viewer.setLabelProvider(_provider);
        _viewer.addSelectionChangedListener(e -> {
            BaseNode node = getSelectedNode();
            // Widget clicks leave _programSelect false, so user is true; selectNode(n, 0) gives
            // false and selectNode(n, 2) gives true.
            boolean user = !_programSelect || _userSelect;
            for (NodeSelectListener l : _selectListeners)
                l.selectionChanged(this, node, user);
        });
        _viewer.addDoubleClickListener(e -> {
            BaseNode node = getSelectedNode();
            GuiHandler h = LabelAndContentProviderImpl.handler(node);
            if (h != null && !_locationOnly)
                h.doDoubleClick(this, node);
        });
        // Both expanding and collapsing change which items are visible, so both notify later
        // through itemsChangedLater.
        _viewer.addTreeListener(new ITreeViewerListener() {
            public void treeExpanded(TreeExpansionEvent e)
            {
                itemsChangedLater();
            }

            public void treeCollapsed(TreeExpansionEvent e)
            {
                itemsChangedLater();
            }
        });
        Tree tree = _viewer.getTree();
        // The scrollbar and the mouse wheel both count as scrolling.
        tree.getVerticalBar().addListener(SWT.Selection, e -> scrolled());
        tree.addListener(SWT.MouseVerticalWheel, e -> scrolled());
        setupPopup();
        setupDnd();
        tree.addDisposeListener(e -> {
            // Iterates a snapshot, then clears the set so no registration outlives the widget.
            for (BaseNode n : new ArrayList<>(_watched))
                n.removeListener(this);
            _watched.clear();
        });
    }

    /** Hands the viewer the nodes of the provider and listens to each parent listed. */
    protected class Content implements ITreeContentProvider
    {
        public Object[] getElements(Object input)
        {
            // setRootNode passes an array for a visible or missing root; any other input is a
            // hidden root whose children become the top items.
            if (input instanceof Object[])
                return (Object[])input;
            return getChildren(input);
        }

        public Object[] getChildren(Object parent)
        {
            // The parent and every child are watched, so a change under a child that has not been
            // expanded yet still reaches add() and refreshes it.
            watch(parent);
            Object[] children = _provider.getChildren(parent);
            for (Object c : children)
                watch(c);
            return children;
        }

        public Object getParent(Object element)
        {
            // Null for the root keeps the viewer from walking above the root when revealing or
            // expanding.
            return element == _rootNode ? null : _provider.getParent(element);
        }

        public boolean hasChildren(Object element)
        {
            return _provider.hasChildren(element);
        }

        /**
         * Nothing to do here: watching happens in getChildren and setRootNode.
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
        }
    }

    protected void watch(Object node)
    {
        // Non-BaseNode objects and null fail the instanceof test and are ignored.
        if (node instanceof BaseNode && _watched.add((BaseNode)node))
            ((BaseNode)node).addListener(this);
    }

    protected void setupPopup()
    {
        MenuManager mm = new MenuManager();
        // The menu is emptied each time before it is shown and rebuilt in the listener, so it
        // follows the current selection.
        mm.setRemoveAllWhenShown(true);
        mm.addMenuListener(m -> {
            if (_locationOnly)
                return;
            BaseNode node = getSelectedNode();
            Object h = node != null ? node.getBaseTypeNode().getGuiHandler()
                    : _popupType != null ? _popupType.getGuiHandler() : null;
            if (h instanceof GuiHandler)
                ((GuiHandler)h).initPopup(m, this, true);
        });
        _viewer.getTree().setMenu(mm.createContextMenu(_viewer.getTree()));
    }

    protected void setupDnd()
    {
        // Drag and drop use LocalSelectionTransfer: dragStart puts the viewer selection into it
        // and dragFinished clears it, while the drop side reads it back through dragged().
        int ops = getDndOperations();
        _viewer.addDragSupport(ops, getXferTypes(), new DragSourceAdapter() {
            public void dragStart(DragSourceEvent event)
            {
                // Cancels the drag when in location-only mode or when nothing is selected.
                event.doit = !_locationOnly && getSelectedNode() != null;
                if (event.doit)
                    LocalSelectionTransfer.getTransfer().setSelection(_viewer.getSelection());
            }

            public void dragFinished(DragSourceEvent event)
            {
                LocalSelectionTransfer.getTransfer().setSelection(null);
            }
        });
        _viewer.addDropSupport(ops, getXferTypes(), new DropTargetAdapter() {
            // a plain drag moves; from a source that only copies (the Functions view) it copies
            public void dragEnter(DropTargetEvent event)
            {
                // With operations COPY|MOVE a default drag becomes DROP_MOVE; with COPY only it
                // becomes DROP_COPY; with neither it becomes 0, i.e. DROP_NONE.
                if (event.detail == DND.DROP_DEFAULT || (event.detail & event.operations) == 0)
                    event.detail = (event.operations & DND.DROP_MOVE) != 0 ? DND.DROP_MOVE
                            : event.operations & DND.DROP_COPY;
            }

            public void dragOperationChanged(DropTargetEvent event)
            {
                // Modifier keys change the requested operation, so the same defaulting is applied
                // again.
                dragEnter(event);
            }

            public void dragOver(DropTargetEvent event)
            {
                // Highlights the item under the pointer and auto-scrolls and auto-expands while
                // hovering; a place with no target, or a drag that carries no node, is refused.
                event.feedback = DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND;
                if (_locationOnly || target(event) == null || dragged() == null)
                    event.detail = DND.DROP_NONE;
            }

            public void drop(DropTargetEvent event)
            {
                BaseNode target = target(event), source = dragged();
                // Dropping a node on itself does nothing.
                if (target == null || source == null || source == target)
                    return;
                try {
                    target.uiDrop(TreeImpl.this, source, GuiUtils
                            .operationToTransferAction(event.detail), -1, true);
                }
                catch (PasteException e) {
                    // Only exceptions marked for the user are shown as an error through the
                    // editor; any other is thrown on.
                    if (!e.isShowUser())
                        throw e;
                    _editor.showError(e.getMessage());
                }
            }
        });
    }

    protected BaseNode target(DropTargetEvent event)
    {
        // The item under the pointer if it holds a node; otherwise, such as the empty area below
        // the items, the paste node, which may be null.
        if (event.item instanceof TreeItem && event.item.getData() instanceof BaseNode)
            return (BaseNode)event.item.getData();
        return getTreePasteNode();
    }

    protected BaseNode dragged()
    {
        // The first element of the transfer's selection; null when no drag started in this
        // application is in progress.
        return getBaseNodeFromSelection((IStructuredSelection)LocalSelectionTransfer
                .getTransfer().getSelection());
    }

    protected void scrolled()
    {
        for (NodeScrollListener l : _scrollListeners)
            l.scrollHappened(this);
        // Scrolling changes which items are on screen, so visible listeners are told as well.
        itemsChanged();
    }

    protected void itemsChanged()
    {
        for (VisibleChangeListener l : _visibleListeners)
            l.itemsChanged(this);
    }

    /** After the tree has laid out the change. */
    protected void itemsChangedLater()
    {
        // Reached from tree events on the display thread, where getCurrent is non-null; the queued
        // run checks the control again because it may be disposed by then.
        Display.getCurrent().asyncExec(() -> {
            if (isControlOkToUse())
                itemsChanged();
        });
    }

    /** Runs r in the display thread (now when already there) while the tree lives. */
    protected void inUi(Runnable r)
    {
        if (!isControlOkToUse())
            return;
        Display d = _viewer.getControl().getDisplay();
        // On the display thread r runs at once, so the refresh is done before the delta call
        // returns; other threads queue it.
        if (Display.getCurrent() == d)
            r.run();
        else
            d.asyncExec(() -> {
                if (isControlOkToUse())
                    r.run();
            });
    }

    // ---------------------------------------------------------------- IDeltaListener

    public void add(BaseNode node, int index)
    {
        inUi(() -> {
            // Parent is null for a node put straight into the main node; refresh(null) then
            // refreshes the whole viewer.
            BaseNode parent = node.getParentBaseNode();
            // a node of the popup type put straight into the main node of a rootless tree is its root
            if (_rootNode == null && parent == null && _popupType != null
                    && node.getBaseTypeNode() == _popupType && node.getMainNode() == _mainNode) {
                setRootNode(node);
                return;
            }
            refresh(parent);
            // Opens the parent one level so the new node shows.
            if (_expandOnPaste && parent != null)
                _viewer.expandToLevel(parent, 1);
        });
    }

    public void change(BaseNode node)
    {
        inUi(() -> refresh(node));
    }

    public void refresh(BaseNode node)
    {
        if (!isControlOkToUse())
            return;
        // && binds tighter than ||: a null node, or a hidden root (the input, which has no item),
        // triggers a full refresh.
        if (node == null || node == _rootNode && !_rootVisible)
            _viewer.refresh();
        else
            _viewer.refresh(node);
        itemsChanged();
    }

    public void remove(BaseNode parent, BaseNode node)
    {
        inUi(() -> {
            // The removed root has no parent item to refresh, so the tree is emptied instead.
            if (node == _rootNode)
                setRootNode(null);
            else
                refresh(parent);
        });
    }

    // ---------------------------------------------------------------- content

    public BaseNode getRootNode()
    {
        return _rootNode;
    }

    public void setRootNode(BaseNode node)
    {
        _rootNode = node;
        // When the root is cleared, the main node is watched instead, so a node added to it later
        // still reaches add(), which can make it the new root.
        watch(node != null ? node : _mainNode);
        // null gives an empty array; a visible root gives { node }; a hidden root is the input
        // itself, whose children getElements returns.
        _viewer.setInput(node == null ? new Object[0] : _rootVisible ? new Object[] { node }
                : node);
        itemsChanged();
    }

    public void setRootVisible(boolean visible)
    {
        _rootVisible = visible;
        // Re-applies the root so the input takes the shape for the new flag.
        if (_rootNode != null)
            setRootNode(_rootNode);
    }

    /** The main node the tree belongs to; shown as the root while no other root is set. */
    public void setMainNode(BaseMainNode mainNode)
    {
        _mainNode = mainNode;
        // a tree with a paste target (a side of a two-tree editor) gets its root from its editor
        if (_rootNode == null && _enclosingNode == null && _treePasteNode == null && mainNode != null)
            setRootNode(mainNode);
    }

    public void setContentProvider(LabelAndContentProviderImpl provider)
    {
        // Content reads _provider on each call, so the swap takes effect at the refresh below.
        _provider = provider;
        _viewer.setLabelProvider(provider);
        refreshViewer();
    }

    public void setShowOnlyVisible(boolean showOnlyVisible)
    {
        _showOnlyVisible = showOnlyVisible;
        refreshViewer();
    }

    public void refreshViewer()
    {
        refresh(null);
    }

    public void setEnclosingNode(BaseNode node)
    {
        _enclosingNode = node;
    }

    public void setTreePasteNode(BaseNode node)
    {
        _treePasteNode = node;
    }

    public BaseNode getTreePasteNode()
    {
        // The explicit paste node wins over the enclosing node; both may be null.
        return _treePasteNode != null ? _treePasteNode : _enclosingNode;
    }

    public void setTreePopupType(BaseTypeNode type)
    {
        _popupType = type;
    }

    public void setExpandOnPaste(boolean expand)
    {
        _expandOnPaste = expand;
    }

    public void setLocationOnlyOn(boolean locationOnly)
    {
        _locationOnly = locationOnly;
    }

    // ---------------------------------------------------------------- selection and expansion

    public BaseNode getSelectedNode()
    {
        // Null when the selection is empty or its first element is not a node.
        return getBaseNodeFromSelection(_viewer.getStructuredSelection());
    }

    public BaseNode getBaseNodeFromSelection(IStructuredSelection selection)
    {
        Object o = selection == null ? null : selection.getFirstElement();
        return o instanceof BaseNode ? (BaseNode)o : null;
    }

    public void selectNode(BaseNode node)
    {
        selectNode(node, 0);
    }

    /**
     * options: 2 as if the user selected it (listeners are told userSelect); 16 with null clears
     * the selection without telling the listeners (the other side of a two-tree editor).
     */
    public void selectNode(BaseNode node, int options)
    {
        if (!isControlOkToUse())
            return;
        if (node == null && (options & 16) != 0) {
            // Deselecting on the SWT widget bypasses the viewer, and programmatic widget changes
            // send no selection event.
            _viewer.getTree().deselectAll();
            return;
        }
        // The viewer fires selection-changed inside setSelection, so the flags must be set before
        // the call and read by the listener during it.
        _programSelect = true;
        _userSelect = (options & 2) != 0;
        try {
            // The true argument makes the viewer scroll to and expand up to the node.
            _viewer.setSelection(node == null ? StructuredSelection.EMPTY
                    : new StructuredSelection(node), true);
        }
        finally {
            // Reset in finally, so a failing listener cannot leave later clicks reported as
            // program selections.
            _programSelect = _userSelect = false;
        }
    }

    public void userSelectNode(BaseNode node)
    {
        selectNode(node, 2);
    }

    public void reveal(BaseNode node, boolean select)
    {
        // setSelection in selectNode also reveals the node; the other branch scrolls and expands
        // without changing the selection.
        if (select)
            selectNode(node);
        else
            _viewer.reveal(node);
    }

    public void expandNode(BaseNode node)
    {
        _viewer.expandToLevel(node, 1);
        // Unlike user expansion, these programmatic expansions notify the listeners synchronously.
        itemsChanged();
    }

    public void expandNodeAndChildren(BaseNode node)
    {
        _viewer.expandToLevel(node, AbstractTreeViewer.ALL_LEVELS);
        itemsChanged();
    }

    public void expandAll()
    {
        _viewer.expandAll();
        itemsChanged();
    }

    public List<BaseNode> getVisibleItems()
    {
        List<BaseNode> nodes = new ArrayList<>();
        // A disposed tree yields an empty list.
        if (isControlOkToUse())
            addVisible(_viewer.getTree().getItems(), nodes);
        return nodes;
    }

    protected void addVisible(TreeItem[] items, List<BaseNode> nodes)
    {
        for (TreeItem item : items) {
            if (item.getData() instanceof BaseNode)
                nodes.add((BaseNode)item.getData());
            // Items under collapsed nodes are not visible and are skipped; items scrolled out of
            // view are still listed, top to bottom.
            if (item.getExpanded())
                addVisible(item.getItems(), nodes);
        }
    }

    // ---------------------------------------------------------------- widgets, listeners

    public TreeViewer getTreeViewer()
    {
        return _viewer;
    }

    public Scrollable getControl()
    {
        return (Scrollable)_viewer.getControl();
    }

    public Tree getSwtTree()
    {
        return _viewer.getTree();
    }

    public boolean isControlOkToUse()
    {
        return _viewer.getControl() != null && !_viewer.getControl().isDisposed();
    }

    public int getDndOperations()
    {
        // Used for both the drag source and the drop target.
        return DND.DROP_COPY | DND.DROP_MOVE;
    }

    public Transfer[] getXferTypes()
    {
        // Only local selection transfers, so drops from outside the application, such as files,
        // are not accepted.
        return new Transfer[] { LocalSelectionTransfer.getTransfer() };
    }

    public int getType()
    {
        return _type;
    }

    public void setType(int type)
    {
        _type = type;
    }

    public void setNumber(int number)
    {
        _number = number;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public void addNodeSelectListener(NodeSelectListener listener)
    {
        _selectListeners.add(listener);
    }

    public void removeNodeSelectListener(NodeSelectListener listener)
    {
        _selectListeners.remove(listener);
    }

    public void addVisibleChangeListener(VisibleChangeListener listener)
    {
        _visibleListeners.add(listener);
    }

    public void removeVisibleChangeListener(VisibleChangeListener listener)
    {
        _visibleListeners.remove(listener);
    }

    public void addScrollListener(NodeScrollListener listener)
    {
        _scrollListeners.add(listener);
    }

    public void removeScrollListener(NodeScrollListener listener)
    {
        _scrollListeners.remove(listener);
    }

    @Override
    public String toString()
    {
        // Null when the tree was built without a name.
        return _name;
    }
}
