/*
 * Builds a three-column SWT control: a tree viewer on each side and a middle column holding an
 * optional mapping toolbar above a double-buffered canvas. The setters must be called before
 * createControl. createControl reads the configuration for each side's providers, then initialises
 * the toolbar, menu, drag-and-drop and selection configs with this mapper once both trees exist,
 * and only then fills the headers from them. setInput gives each tree the content provider's input
 * for its side. Painting asks the content provider for every mapping of that input and draws a
 * line between the rows of its two ends, placed by getRowY.
 */
package org.talend.transform.treemapper;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.talend.transform.treemapper.renderer.MappingRendererConfig;
import org.talend.transform.treemapper.selection.DefaultTreeMapperSelectionService;

/**
 * Two trees side by side with a canvas between them on which a line is drawn for each mapping the
 * content provider gives. What the trees show, the lines, drag and drop, menus and toolbars all
 * come from the configs set before createControl.
 */
public class TreeMapper
{
    public enum Side
    {
        LEFT, RIGHT;

        public boolean isLeft()
        {
            return this == LEFT;
        }
    }

    private TreeMapperConfiguration _configuration;

    private TreeMapperContentProvider _contentProvider;

    private DefaultTreeMapperSelectionService _selectionService;

    private TreeMapperToolbarConfig _toolbarConfig;

    private TreeMapperPopupMenuConfig _popupMenuConfig;

    private TreeMapperDnDConfig _dndConfig;

    /**
     * At most one search service per side; a side without one gets no search field in its header.
     */
    private final Map<Side, TreeMapperSearchService> _searchServices = new EnumMap<>(Side.class);

    /**
     * Filled by createSide, so empty until createControl has run; getTreeViewer returns null
     * before then.
     */
    private final Map<Side, TreeViewer> _viewers = new EnumMap<>(Side.class);

    /**
     * Holds entries only for sides whose toolbar config wants an input label; updateInputLabels
     * sets the text of these alone.
     */
    private final Map<Side, Label> _inputLabels = new EnumMap<>(Side.class);

    private Composite _control;

    private Canvas _canvas;

    /**
     * The mapper-level input, kept so that the lines and the header labels can be recomputed from
     * it; while it is null no lines are drawn.
     */
    private Object _input;

    public void setConfiguration(TreeMapperConfiguration configuration)
    {
        _configuration = configuration;
    }

    public void setContentProvider(TreeMapperContentProvider contentProvider)
    {
        _contentProvider = contentProvider;
    }

    public void setSelectionService(DefaultTreeMapperSelectionService selectionService)
    {
        _selectionService = selectionService;
    }

    public void setToolbarConfig(TreeMapperToolbarConfig toolbarConfig)
    {
        _toolbarConfig = toolbarConfig;
    }

    public void setSearchService(Side side, TreeMapperSearchService searchService)
    {
        _searchServices.put(side, searchService);
    }

    public void setPopupMenuConfig(TreeMapperPopupMenuConfig popupMenuConfig)
    {
        _popupMenuConfig = popupMenuConfig;
    }

    public void setDndConfig(TreeMapperDnDConfig dndConfig)
    {
        _dndConfig = dndConfig;
    }

    public void createControl(Composite parent)
    {
        _control = new Composite(parent, SWT.NONE);
        _control.setLayout(new GridLayout(3, false));
        // The three children are created left column, middle, right column, in that order, because
        // the three-column grid layout places them by creation order.
        Composite leftHeader = createSide(Side.LEFT);
        Composite middle = new Composite(_control, SWT.NONE);
        Composite rightHeader = createSide(Side.RIGHT);

        // The configs are initialised only here, after both viewers exist, because the selection
        // service adds listeners to getTreeViewer of each side; the headers are filled after this
        // because fillHeader queries the initialised configs.
        if (_toolbarConfig != null)
            _toolbarConfig.init(this);
        if (_popupMenuConfig != null)
            _popupMenuConfig.init(this);
        if (_dndConfig != null)
            _dndConfig.init(this);
        if (_selectionService != null)
            _selectionService.init(this);
        fillHeader(leftHeader, Side.LEFT);
        fillHeader(rightHeader, Side.RIGHT);

        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        middle.setLayout(layout);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, false, true);
        // 80 pixels is the least width of the middle column; a mapping toolbar can widen it below.
        gd.widthHint = 80;
        middle.setLayoutData(gd);
        if (_toolbarConfig != null && _toolbarConfig.hasMappingToolbar())
        {
            ToolBarManager manager = new ToolBarManager(SWT.FLAT);
            _toolbarConfig.fillMappingToolbar(manager);
            Control toolbar = manager.createControl(middle);
            toolbar.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false));
            // the column is as wide as the tool bar, which does not wrap under GTK
            gd.widthHint = Math.max(gd.widthHint, toolbar.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
            // The ToolBarManager is not itself a widget, so it is disposed explicitly together
            // with the whole control.
            _control.addDisposeListener(e -> manager.dispose());
        }
        // The canvas fills whatever the toolbar leaves of the middle column; double buffering
        // keeps the lines from flickering, since they are redrawn on every scroll.
        _canvas = new Canvas(middle, SWT.DOUBLE_BUFFERED);
        _canvas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        _canvas.addPaintListener(e -> paintMappings(e.gc));
    }

    /** The side's column: an empty header (filled once the configs are initialised) above the tree. */
    private Composite createSide(final Side side)
    {
        Composite column = new Composite(_control, SWT.NONE);
        column.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        column.setLayout(layout);
        // The header is created before the tree so it sits above it in the one-column layout; it
        // stays empty and without a layout until fillHeader runs.
        Composite header = new Composite(column, SWT.NONE);
        header.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        TreeViewer viewer = new TreeViewer(column, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Level 2 shows the top-level elements already opened to their children when an input is
        // set.
        viewer.setAutoExpandLevel(2);
        viewer.setContentProvider(_configuration.getContentProvider(side));
        viewer.setLabelProvider(_configuration.getLabelProvider(side));
        _viewers.put(side, viewer);

        // The lines follow the rows: redraw on scrolling, resizing, expanding and collapsing.
        Tree tree = viewer.getTree();
        // asyncExec defers the redraw until the event has been handled, so the rows have their new
        // positions by the time getRowY reads the item bounds.
        Listener redraw = e -> tree.getDisplay().asyncExec(this::redrawMapping);
        tree.getVerticalBar().addListener(SWT.Selection, redraw);
        tree.addListener(SWT.MouseWheel, redraw);
        tree.addListener(SWT.Resize, redraw);
        tree.addTreeListener(new TreeListener() {
            @Override
            public void treeExpanded(TreeEvent e)
            {
                // The shared listener ignores its event, so null is passed.
                redraw.handleEvent(null);
            }

            @Override
            public void treeCollapsed(TreeEvent e)
            {
                redraw.handleEvent(null);
            }
        });
        return header;
    }

    private void fillHeader(Composite header, final Side side)
    {
        TreeViewer viewer = _viewers.get(side);
        // Header children are added in this order: label, search field, toolbar; the column count
        // at the end of the method matches however many were added.
        if (_toolbarConfig != null && _toolbarConfig.hasInputLabel(side))
        {
            Label label = new Label(header, SWT.NONE);
            label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            Listener listener = _toolbarConfig.getInputLabelListener(side);
            if (listener != null)
                label.addListener(SWT.MouseDown, listener);
            _inputLabels.put(side, label);
        }
        if (_searchServices.get(side) != null)
            _searchServices.get(side).createControl(header);
        if (_toolbarConfig != null && _toolbarConfig.hasToolbar(side))
        {
            ToolBarManager manager = new ToolBarManager(SWT.FLAT);
            _toolbarConfig.fillToolbar(manager, side);
            manager.createControl(header);
            header.addDisposeListener(e -> manager.dispose());
        }
        // Drag and drop is wired to the viewer with whatever operations, transfers and listener
        // the config returns for this side.
        if (_dndConfig != null && _dndConfig.isDragSource(side))
            viewer.addDragSupport(_dndConfig.getDragOperations(side), _dndConfig.getDragTransfers(side),
                                  _dndConfig.getDragListener(side));
        if (_dndConfig != null && _dndConfig.isDropTarget(side))
            viewer.addDropSupport(_dndConfig.getDropOperations(side), _dndConfig.getDropTransfers(side),
                                  _dndConfig.getDropListener(side));
        if (_popupMenuConfig != null && _popupMenuConfig.hasPopupMenu(side))
        {
            MenuManager menu = new MenuManager();
            // Clearing the menu before each show lets the listener fill it anew for the current
            // state of the tree.
            menu.setRemoveAllWhenShown(true);
            menu.addMenuListener(m -> _popupMenuConfig.fillPopupMenu(side, m));
            viewer.getTree().setMenu(menu.createContextMenu(viewer.getTree()));
            viewer.getTree().addDisposeListener(e -> menu.dispose());
        }
        // One grid column per child puts label, search field and toolbar in a single row, e.g. a
        // label plus a search field gives 2 columns; Math.max keeps at least one column for an
        // empty header.
        GridLayout layout = new GridLayout(Math.max(1, header.getChildren().length), false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        header.setLayout(layout);
    }

    /**
     * A null input clears both trees without asking the content provider for tree inputs.
     */
    public void setInput(Object input)
    {
        _input = input;
        for (Side side : Side.values())
            _viewers.get(side).setInput(input == null ? null : _contentProvider.getTreeInput(input, side));
        updateInputLabels();
        redrawMapping();
    }

    public Object getInput()
    {
        return _input;
    }

    /**
     * Refreshes both trees (with their labels when updateLabels), expands them fully when
     * expandAll, then the header labels and the lines.
     */
    public void refresh(boolean updateLabels, boolean expandAll)
    {
        for (TreeViewer viewer : _viewers.values())
        {
            // updateLabels is passed through to TreeViewer.refresh, which then updates the labels
            // of existing items as well as the structure.
            viewer.refresh(updateLabels);
            if (expandAll)
                viewer.expandAll();
        }
        updateInputLabels();
        redrawMapping();
    }

    private void updateInputLabels()
    {
        for (Map.Entry<Side, Label> entry : _inputLabels.entrySet())
        {
            // Only reached for sides that have a label, and labels exist only when a toolbar
            // config was set, so _toolbarConfig is present here.
            String text = _toolbarConfig.getInputLabel(_input, entry.getKey());
            entry.getValue().setText(text == null ? "" : text); //$NON-NLS-1$
        }
        // The whole control is laid out again because a new label text can change the header's
        // size.
        if (_control != null)
            _control.layout(true, true);
    }

    public TreeViewer getTreeViewer(Side side)
    {
        return _viewers.get(side);
    }

    /**
     * Does nothing before createControl or once the canvas is disposed; the asyncExec redraws from
     * the trees can arrive after disposal.
     */
    public void redrawMapping()
    {
        if (_canvas != null && !_canvas.isDisposed())
            _canvas.redraw();
    }

    public void setFocus()
    {
        // Focus always goes to the left tree.
        _viewers.get(Side.LEFT).getTree().setFocus();
    }

    /**
     * Disposing the control first also runs the dispose listeners that free the toolbar and menu
     * managers; each config the mapper was given is disposed after that.
     */
    public void dispose()
    {
        if (_control != null && !_control.isDisposed())
            _control.dispose();
        if (_configuration != null)
            _configuration.dispose();
        if (_contentProvider != null)
            _contentProvider.dispose();
        if (_toolbarConfig != null)
            _toolbarConfig.dispose();
        if (_popupMenuConfig != null)
            _popupMenuConfig.dispose();
        if (_dndConfig != null)
            _dndConfig.dispose();
    }

    /** One line per mapping from its left row to its right row; lines with a selected end are highlighted. */
    private void paintMappings(GC gc)
    {
        // Without an input the trees are empty, so there is nothing to join.
        if (_input == null)
            return;
        MappingRendererConfig renderer = _configuration.getMappingRendererConfig();
        int width = _canvas.getClientArea().width;
        gc.setAntialias(SWT.ON);
        for (Object mapping : _contentProvider.getMappingElements(_input))
        {
            Object left = _contentProvider.getMappedElement(mapping, Side.LEFT);
            Object right = _contentProvider.getMappedElement(mapping, Side.RIGHT);
            int leftY = getRowY(Side.LEFT, left);
            int rightY = getRowY(Side.RIGHT, right);
            // A mapping with an end that has no row, even through an ancestor, gets no line.
            if (leftY == Integer.MIN_VALUE || rightY == Integer.MIN_VALUE)
                continue;
            boolean selected = _selectionService != null && _selectionService.isSelected(left, right);
            gc.setForeground(selected ? _canvas.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION)
                    : renderer.getColor(mapping));
            // A selected line is one pixel wider than the renderer's width for it, e.g. 3 instead
            // of 2.
            gc.setLineWidth(renderer.getWidth(mapping) + (selected ? 1 : 0));
            // The line runs from the canvas's left edge at the left row's height to its right edge
            // at the right row's height, the canvas spanning the gap between the two trees.
            gc.drawLine(0, leftY, width, rightY);
        }
    }

    /**
     * The canvas y of the middle of the element's row, or of its highest collapsed ancestor's row
     * when it is hidden in a collapsed branch, kept inside the visible part of the tree.
     * Integer.MIN_VALUE when neither the element nor an ancestor is in the tree (e.g. filtered out).
     */
    private int getRowY(Side side, Object element)
    {
        TreeViewer viewer = _viewers.get(side);
        ITreeContentProvider provider = (ITreeContentProvider)viewer.getContentProvider();
        // testFindItem finds only elements whose items have been created; children of a branch
        // never expanded have none yet.
        Widget widget = viewer.testFindItem(element);
        // Climb the content provider's parents until one has a tree item; the loop also stops when
        // the root's parent, null, is reached.
        for (Object e = element; !(widget instanceof TreeItem) && e != null;)
        {
            e = provider.getParent(e);
            widget = e == null ? null : viewer.testFindItem(e);
        }
        if (!(widget instanceof TreeItem))
            return Integer.MIN_VALUE;
        TreeItem item = (TreeItem)widget;
        // Keep climbing past the found item to the top so the highest collapsed ancestor wins:
        // root A collapsed, with B expanded under it holding C, leaves C at B (expanded, no
        // change), then A (collapsed), so the line ends at A's row.
        for (TreeItem parent = item.getParentItem(); parent != null; parent = parent.getParentItem())
        {
            if (!parent.getExpanded())
                item = parent;
        }
        Tree tree = viewer.getTree();
        Rectangle bounds = item.getBounds();
        Rectangle area = tree.getClientArea();
        // The middle of the row is clamped into the tree's client area, so a row scrolled out of
        // view pins the line end to the top or bottom edge: with area y 0 and height 300, a row
        // middle at 500 gives 300 and one at -40 gives 0.
        int y = Math.max(area.y, Math.min(area.y + area.height, bounds.y + bounds.height / 2));
        // The y goes through display coordinates because the tree and the canvas are different
        // controls.
        return _canvas.toControl(tree.toDisplay(0, y)).y;
    }
}
