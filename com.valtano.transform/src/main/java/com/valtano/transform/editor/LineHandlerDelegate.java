/*
 * Draws connector lines that link nodes in an input tree to nodes in an output tree across a
 * middle panel, and lets the user select or delete a line there. A boss object supplies styling,
 * decides which pairs exist when asked to compute lines, and receives delete requests.
 * createComponents must run before linePrefsChanged, which attaches or detaches the paint, mouse,
 * key, selection and scroll listeners according to the line mode. Tree changes go through
 * itemsChanged into one delayed UI job that empties the pair set, asks the boss to recompute and
 * forces a repaint. The three paint handlers read the shared ordered pair set, and the middle
 * painter records each line's geometry for click hit-testing.
 */
package com.valtano.transform.editor;

import com.valtano.base.BaseNode;
import com.valtano.base.IBaseTree;
import com.valtano.base.NodeScrollListener;
import com.valtano.base.NodeSelectListener;
import com.valtano.gui.GuiTree;
import com.valtano.gui.VisibleChangeListener;
import com.valtano.util.Util;

import java.util.Iterator;
import java.util.LinkedHashSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.progress.UIJob;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the drawing of lines between the elements in an editor.
 * 
 */
public class LineHandlerDelegate implements VisibleChangeListener
{
    private static final Logger _log = LoggerFactory
            .getLogger(LineHandlerDelegate.class);

    /**
     * Panel between the two trees on which the slanted connecting lines are painted; set by
     * createComponents and read by every paint handler.
     */
    protected Control _linePanel;

    /**
     * Read from the boss once at construction, so later colour changes in the boss are not seen
     * here.
     */
    protected Color _lineColor;

    /**
     * The paint handlers are built in createComponents and registered only while lines are
     * enabled; they are kept in fields so linePrefsChanged can remove the same instances it added.
     */
    protected Listener _paintMiddle;

    protected Listener _paintInput;

    protected Listener _paintOutput;

    protected Listener _redrawListener;

    /**
     * Created only when the boss allows middle clicks; otherwise it stays null, and
     * linePrefsChanged skips it along with the key listener.
     */
    protected MouseListener _mouseMiddle;

    protected KeyListener _keyMiddle;

    /**
     * Shared by both trees; any node selection change clears the line selection and schedules a
     * recompute.
     */
    protected NodeSelectListener _nodeSelectListener;

    // We want to preserve the ordering of all pairs as we process
    // them, the ordering will matter in how they are drawn.
    protected LinkedHashSet<LineData> _elemPairs;

    /**
     * Line picked by a click in the middle panel, drawn with the selected width and removed by the
     * Delete key. It is compared with equals, so it still matches after drawLines rebuilds the set
     * with fresh LineData objects for the same connect nodes.
     */
    protected LineData _selectedLine;

    protected Editor _editor;

    protected GuiTree _treeInput;

    protected GuiTree _treeOutput;

    protected LineHandlerBoss _boss;

    private NodeScrollListener scrollListener;

    /**
     * True from the moment a redraw job is scheduled until that job finishes, so a burst of
     * itemsChanged calls yields a single job.
     */
    protected boolean _drawLinesScheduled;

    /**
     * Vertical anchor of a line end within its tree row, interpreted by calcLineY.
     */
    public static final int POS_CENTER = 0;
    public static final int POS_ABOVE = 1;
    public static final int POS_BELOW = 2;

    public LineHandlerDelegate(Editor editor, LineHandlerBoss boss) {
        _editor = editor;
        _boss = boss;
        // The boss must already be able to answer getLineColor, because no components exist yet.
        _lineColor = boss.getLineColor();
    }

    public Control getLinePanel() {
        return _linePanel;
    }

    public void addLinePair(BaseNode connectInput, BaseNode connectOutput,
            BaseNode actualInput, BaseNode actualOutput, int exprType)
    {
        addLinePair(connectInput, connectOutput, actualInput, actualOutput,
                exprType, POS_CENTER, POS_CENTER);
    }

    /**
     * Add a pair of elements for a line to be drawn.
     * 
     * Typically, the connectInput/connectOutput will be the same as the actual
     * children, for attributes they are different.
     */
    public void addLinePair(BaseNode connectInput, BaseNode connectOutput,
            BaseNode actualInput, BaseNode actualOutput, int exprType,
            int leftPosition, int rightPosition)
    {
        // Only the connect nodes take part in equality. A second pair with the same connect nodes
        // is therefore ignored by the set, and the first pair's positions and expression type stay
        // in effect.
        LineData pair = new LineData(connectInput, connectOutput, actualInput,
                actualOutput);
        pair._linePositionLeft = leftPosition;
        pair._linePositionRight = rightPosition;
        pair._exprType = exprType;

        // Created lazily here; drawLines and mode 0 also replace it with a fresh empty set.
        if (_elemPairs == null) {
            _elemPairs = new LinkedHashSet<LineHandlerDelegate.LineData>();
        }

        _elemPairs.add(pair);
    }

    /**
     * Stores the trees and panel and builds every listener, but registers only the shell
     * activation redraw; linePrefsChanged attaches the rest. It must run before linePrefsChanged
     * or itemsChanged, which dereference the trees.
     */
    public void createComponents(Control middle, GuiTree treeInput,
            GuiTree treeOutput)
    {
        _treeInput = treeInput;
        _treeOutput = treeOutput;
        _linePanel = middle;

        // When middle clicks are not allowed, the mouse and key listeners stay null, so lines can
        // be neither selected nor deleted.
        if (_boss.isAllowMiddleClick()) {
            _mouseMiddle = new MouseAdapter()
            {
                @Override
                public void mouseDown(MouseEvent e) {
                    // We only care about the left mouse button
                    if (e.button == 1) {
                        handleMiddleClick(e);
                    }
                }
            };

            _keyMiddle = new KeyAdapter()
            {
                @Override
                public void keyPressed(KeyEvent e) {
                    handleMiddleKey(e);
                }
            };
        }

        _paintMiddle = new Listener()
        {
            @Override
            public void handleEvent(Event event) {
                renderMiddle(event);
            }
        };

        _paintInput = new Listener()
        {
            @Override
            public void handleEvent(Event event) {
                renderInput(event);
            }
        };

        _paintOutput = new Listener()
        {
            @Override
            public void handleEvent(Event event) {
                renderOutput(event);
            }
        };

        // Redraw everything when the shell is activated
        _redrawListener = new Listener()
        {
            @Override
            public void handleEvent(Event event) {
                redrawTree();
            }
        };

        _nodeSelectListener = new NodeSelectListener()
        {
            @Override
            public void selectionChanged(IBaseTree tree, BaseNode node,
                    boolean userSelect) {
                // We don't allow selection of lines if this is the case.
                _selectedLine = null;
                updateVisibleItems();
            }

        };

        scrollListener = new NodeScrollListener()
        {
            @Override
            public void scrollHappened(IBaseTree tree) {
                updateVisibleItems();
            }
        };

        // Kept in _redrawListener so dispose can take it off the shell again.
        _editor.getShell().addListener(SWT.Activate, _redrawListener);
    }

    /**
     * Mode 0 turns lines off. Mode 1 shows lines and also recomputes on node selection and
     * scrolling, and mode 2 shows lines without those two triggers. Any other value changes
     * nothing.
     */
    public void linePrefsChanged(int mapLines) {
        if (_log.isDebugEnabled()) {
            _log.debug("linePrefsChanged: " + mapLines);
        }

        switch (mapLines) {
        case 0:
            // Get rid of (almost) anything that uses up resources
            _elemPairs = new LinkedHashSet<LineHandlerDelegate.LineData>();
            redrawTree();

            _linePanel.setVisible(false);
            if (_keyMiddle != null) {
                _linePanel.removeKeyListener(_keyMiddle);
            }
            if (_mouseMiddle != null) {
                _linePanel.removeMouseListener(_mouseMiddle);
            }
            _linePanel.removeListener(SWT.Paint, _paintMiddle);
            _treeInput.getSwtTree().removeListener(SWT.PaintItem, _paintInput);
            _treeOutput.getSwtTree().removeListener(SWT.PaintItem,
                    _paintOutput);
            _treeInput.removeVisibleChangeListener(this);
            _treeOutput.removeVisibleChangeListener(this);

            if (mapLines == 1) {
                _treeInput.removeNodeSelectListener(_nodeSelectListener);
                _treeOutput.removeNodeSelectListener(_nodeSelectListener);
                _treeInput.removeScrollListener(scrollListener);
                _treeOutput.removeScrollListener(scrollListener);
            }

            break;

        case 1:
        case 2:
            _linePanel.setVisible(true);
            if (_keyMiddle != null) {
                _linePanel.addKeyListener(_keyMiddle);
            }
            if (_mouseMiddle != null) {
                _linePanel.addMouseListener(_mouseMiddle);
            }
            // The middle panel paints the slanted part of each line; the two tree PaintItem
            // handlers paint the short horizontal stubs that join it to its items.
            _linePanel.addListener(SWT.Paint, _paintMiddle);

            // This shows cases where the highlighed items may have moved.
            _treeInput.getSwtTree().addListener(SWT.PaintItem, _paintInput);
            _treeOutput.getSwtTree().addListener(SWT.PaintItem, _paintOutput);

            // Visible-change notifications arrive at itemsChanged, which schedules a recompute.
            _treeInput.addVisibleChangeListener(this);
            _treeOutput.addVisibleChangeListener(this);

            // Select operations often involve scrolling, so we can get multiple
            // drawings
            // that happen when the tree scrolls - so we just scroll, things
            // might be off temporarily
            // until the user tapers off their scrolling.
            if (mapLines == 1) {
                _treeInput.addNodeSelectListener(_nodeSelectListener);
                _treeOutput.addNodeSelectListener(_nodeSelectListener);
                _treeInput.addScrollListener(scrollListener);
                _treeOutput.addScrollListener(scrollListener);
            } else if (mapLines == 2) {
                _treeInput.removeNodeSelectListener(_nodeSelectListener);
                _treeOutput.removeNodeSelectListener(_nodeSelectListener);
                _treeInput.removeScrollListener(scrollListener);
                _treeOutput.removeScrollListener(scrollListener);
            }

            // Schedules a recompute and also repaints right away with the pairs currently held.
            updateVisibleItems();
            redrawTree();
        }

    }

    /**
     * itemsChanged ignores its tree argument, so passing the input tree triggers the same
     * recompute for both sides.
     */
    protected void updateVisibleItems() {
        // We are only concerned with the elements on the left
        // side of the screen
        itemsChanged(_treeInput);
    }

    /**
     * Coalesces change notifications: the first call schedules a UI job, and later calls return at
     * once until that job has run.
     */
    public void itemsChanged(IBaseTree tree) {
        if (_drawLinesScheduled) {
            // We've already scheduled it, don't do it again
            return;
        }

        _drawLinesScheduled = true;

        // A UIJob runs on the display's UI thread, which drawLines needs because it touches SWT
        // widgets.
        UIJob job = new UIJob(_editor.getEffectiveDisplay(),
                GuiMessages.EditorMap_UpdateLines)
        {
            @Override
            public IStatus runInUIThread(IProgressMonitor monitor) {
                try {
                    // The editor may have closed during the delay; in that case nothing is drawn.
                    if (_boss.isClosed()) {
                        return Status.OK_STATUS;
                    }

                    drawLines();
                }
                catch (Throwable ex) {
                    Util.impossible(ex);
                }
                finally {
                    // Cleared in finally so that a failure in drawLines does not block every later
                    // redraw.
                    _drawLinesScheduled = false;
                }

                return Status.OK_STATUS;
            }
        };

        // A system job is not shown in the progress UI.
        job.setSystem(true);
        // Delay slightly so that several changes are handled by one redraw
        job.schedule(60);
    }

    // This is how information is passed, there is a tree
    // on the input side, a tree on the output side, and the
    // "middle" panel that lines are drawn on.
    protected class LineData
    {
        /**
         * Actual nodes the line stands for: a double click selects _output and reveals _input, and
         * Delete removes _output.
         */
        BaseNode _input;

        BaseNode _output;

        /**
         * Nodes whose tree items anchor the line; together with the outer delegate, these alone
         * define equality.
         */
        BaseNode _lineConnectInput;

        BaseNode _lineConnectOutput;

        int _linePositionRight;
        int _linePositionLeft;

        /**
         * Set by renderMiddle in middle-panel coordinates. Both ends stay null until the pair has
         * been painted once, and handleMiddleClick skips pairs in that state.
         */
        Point _lineStart;

        Point _lineEnd;

        /**
         * Rise over run of the middle line, used by handleMiddleClick's hit test.
         */
        float _slope;

        /**
         * Items last found for the connect nodes, recorded by renderMiddle.
         */
        TreeItem _inputItem;

        TreeItem _outputItem;

        /**
         * Passed to the boss to choose the dash style.
         */
        int _exprType;

        LineData(BaseNode connectInput, BaseNode connectOutput,
                BaseNode actualInput, BaseNode actualOutput)
        {
            _linePositionLeft = _linePositionRight = POS_CENTER;
            _lineConnectInput = connectInput;
            _lineConnectOutput = connectOutput;
            _input = actualInput;
            _output = actualOutput;
        }

        @Override
        public String toString() {
            return _lineConnectInput + " -> " + _lineConnectOutput + " "
                    + _lineStart + "/" + _lineEnd + " slope: " + _slope
                    + " expr: " + _exprType;
        }

        /**
         * Consistent with equals: identical connect nodes give identical hash codes, and a null
         * node contributes 0.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
            result = prime
                    * result
                    + ((_lineConnectInput == null) ? 0 : _lineConnectInput
                            .hashCode());
            result = prime
                    * result
                    + ((_lineConnectOutput == null) ? 0 : _lineConnectOutput
                            .hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            LineData other = (LineData) obj;
            if (!getOuterType().equals(other.getOuterType())) {
                return false;
            }
            // Compares by identity rather than equals, so two distinct node objects always give
            // distinct lines.
            if (_lineConnectInput != other._lineConnectInput) {
                return false;
            }
            if (_lineConnectOutput != other._lineConnectOutput) {
                return false;
            }
            return true;
        }

        private LineHandlerDelegate getOuterType() {
            return LineHandlerDelegate.this;
        }
    }

    public interface LineHandlerBoss
    {
        boolean isClosed();

        boolean isUseArrow();

        boolean isAllowMiddleClick();

        int getLineStyle(int exprType);

        int getLineStandardWidth();

        int getLineSelectedWidth();

        Color getLineColor();

        /**
         * Called by drawLines right after the pair set has been emptied.
         */
        void computeLines();

        BaseNode getSelectedNode();

        void deleteNode(BaseNode node);

        /**
         * Allow the boss to make a determination about the rendering width of
         * the middle panel.
         */
        int beforeRenderMiddle(Control linePanel, GC gc);

    }

    protected void drawLines() {
        // It's possible that we got scheduled and another
        // action (like select) happened and changed the structure

        if (_treeInput == null || _treeOutput == null
                || _treeInput.getSwtTree().isDisposed()
                || _treeOutput.getSwtTree().isDisposed())
        {
            return;
        }

        // Old pairs are dropped before the boss recomputes, so lines for mappings that no longer
        // exist disappear.
        _elemPairs = new LinkedHashSet<LineData>();

        _boss.computeLines();

        redrawTree();
    }

    /**
     * redraw marks each control dirty and update paints the dirty areas immediately, which
     * synchronously dispatches the paint events handled here.
     */
    protected void redrawTree() {
        // Force a complete redraw to handle
        // scrolling and resizing

        // Redraw/Update causes all events to be processed, so make sure
        // it's OK to do this

        if (_treeInput.isControlOkToUse()) {
            _treeInput.getSwtTree().redraw();
            _treeInput.getSwtTree().update();
            _treeOutput.getSwtTree().redraw();
            _treeOutput.getSwtTree().update();
        }

        if (!_linePanel.isDisposed()) {
            _linePanel.redraw();
            _linePanel.update();

        }
    }

    /**
     * Return the y value of a line, based on the height of its tree item, and
     * the desired position.
     */
    protected int calcLineY(int height, int linePosition) {
        // Example: a row height of 18 gives 9 for POS_CENTER, 0 for POS_ABOVE and 18 for
        // POS_BELOW; any other position keeps the centre value.
        int lineMidPoint = height / 2;
        switch (linePosition) {
        case POS_CENTER:
            lineMidPoint = height / 2;
            break;
        case POS_ABOVE:
            lineMidPoint = 0;
            break;
        case POS_BELOW:
            lineMidPoint = height;
            break;
        }
        return lineMidPoint;
    }

    protected void renderMiddle(Event event) {
        try {
            if (_elemPairs == null) {
                return;
            }

            if (_linePanel == null || _linePanel.isDisposed()) {
                return;
            }
            GC middleGc = event.gc;
            middleGc.setAntialias(SWT.ON);
            middleGc.setForeground(_lineColor);

            // The boss may adjust the gc and returns the panel width, which becomes the x
            // coordinate of every line end.
            int width = _boss.beforeRenderMiddle(_linePanel, middleGc);

            // Iteration follows insertion order, so later pairs are drawn over earlier ones.
            Iterator<LineData> it = _elemPairs.iterator();
            while (it.hasNext()) {
                LineData pair = it.next();
                if (_log.isDebugEnabled()) {
                    _log.debug("renderMiddle: (pair): " + pair);
                }

                setupGcForPair(middleGc, pair);

                TreeItem item = (TreeItem) _treeInput.getTreeViewer()
                        .testFindItem(pair._lineConnectInput);
                // Skipping the pair leaves whatever geometry it recorded on an earlier paint.
                if (item == null || item.isDisposed()) {
                    // We haven't encountered the corresponding
                    // item yet (since the tree is drawn asynchronously)
                    continue;
                }

                pair._inputItem = item;

                // The input side uses the first column's bounds; the output side uses the item's
                // full bounds.
                Rectangle inBounds = item.getBounds(0);

                item = (TreeItem) _treeOutput.getTreeViewer().testFindItem(
                        pair._lineConnectOutput);
                if (item == null || item.isDisposed()) {
                    // We haven't encountered the corresponding
                    // item yet (since the tree is drawn asynchronously)
                    continue;
                }

                pair._outputItem = item;
                Rectangle outBounds = item.getBounds();
                if (_log.isDebugEnabled()) {
                    _log.debug("renderMiddle: (pair):  found items: " + pair);
                }
                // Item y is relative to its tree, so adding the tree control's own y location
                // moves it into the parent's frame. Example: the centre of an 18-high row at y 40
                // in a tree at y 5 gives 9 + 40 + 5 - 1 = 53.
                pair._lineStart = new Point(0, calcLineY(inBounds.height,
                                pair._linePositionLeft) + inBounds.y
                                + _treeInput.getSwtTree().getLocation().y - 1);
                pair._lineEnd = new Point(width, calcLineY(outBounds.height,
                        pair._linePositionRight) + outBounds.y
                        + _treeOutput.getSwtTree().getLocation().y - 1);
                // Example: a start of (0,53) and an end of (200,103) give a slope of 0.25. A width
                // of 0 divides floats by zero and yields infinity or NaN instead of throwing.
                pair._slope = (float) (pair._lineEnd.y - pair._lineStart.y)
                        / (pair._lineEnd.x - pair._lineStart.x);

                // The line is drawn one pixel above the stored points.
                middleGc.drawLine(pair._lineStart.x, pair._lineStart.y - 1,
                        pair._lineEnd.x, pair._lineEnd.y - 1);
            }
        }
        catch (RuntimeException ex) {
            _log.warn("renderMiddle error: ", ex);
        }
        catch (Error ex) {
            _log.warn("renderMiddle error: ", ex);
        }
    }

    protected void renderInput(Event event) {
        try {
            if (_elemPairs == null) {
                return;
            }
            if (_linePanel == null || _linePanel.isDisposed()) {
                return;
            }

            // For some reason inImageBounds is zero sometimes
            // so we are forced to use the whole width. This
            // isn't the best behavior, but some lines are better
            // that no lines.
            int inTreeWidth = _treeInput.getSwtTree().getClientArea().width;

            TreeItem item = (TreeItem) event.item;

            Iterator<LineData> it = _elemPairs.iterator();
            while (it.hasNext()) {
                LineData pair = it.next();
                // Matching is by identity of the item's data against the connect node; several
                // pairs leaving the same item each draw a stub.
                if (item.getData() != pair._lineConnectInput) {
                    continue;
                }

                setupGcForPair(event.gc, pair);

                int lineMidPoint = calcLineY(event.height, pair._linePositionLeft);
                // event.y is the top of the row being painted, in the tree's coordinates.
                int middleInY = event.y + lineMidPoint - 1;

                // Runs from the end of the item's painted content to the tree's right edge.
                event.gc.drawLine(event.x + event.width, middleInY,
                        inTreeWidth, middleInY);
            }
        }
        catch (Throwable ex) {
            _log.warn("renderLines error: ", ex);
        }
    }

    protected void renderOutput(Event event) {
        try {
            if (_elemPairs == null) {
                return;
            }

            if (_linePanel == null || _linePanel.isDisposed()) {
                return;
            }

            TreeItem item = (TreeItem) event.item;

            Iterator<LineData> it = _elemPairs.iterator();
            while (it.hasNext()) {
                LineData pair = it.next();
                if (item.getData() != pair._lineConnectOutput) {
                    continue;
                }

                setupGcForPair(event.gc, pair);

                int lineMidPoint = calcLineY(event.height,
                        pair._linePositionRight);
                // Allow for the expand signs and round it off to an
                // integer
                int expandOffset = 3;
                if (item.getItemCount() > 0) {
                    expandOffset = 18;
                }

                Rectangle outBounds = item.getBounds();
                Rectangle outImageBounds = item.getImageBounds(0);

                // Uses the item's own bounds rather than event.y for the row top.
                int middleOutY = outBounds.y + lineMidPoint - 1;

                // Example: an image at x 40 on an item with children gives a line end at x 22.
                int lineEndx = outImageBounds.x - expandOffset;

                event.gc.drawLine(0, middleOutY, lineEndx, middleOutY);

                // The arrow head is a triangle with its tip at the line end and its base 3 pixels
                // to the left, spanning 3 pixels above and below.
                if (_boss.isUseArrow()) {
                    event.gc.drawPolygon(new int[] { lineEndx, middleOutY,
                            lineEndx - 3, middleOutY - 3, lineEndx - 3,
                            middleOutY + 3 });
                }
            }
        }
        catch (Throwable ex) {
            _log.warn("renderOutput error: ", ex);
        }
    }

    protected void setupGcForPair(GC gc, LineData pair) {
        int width;
        // Width depends on whether this pair is the selected line, and style depends on its
        // expression type.
        if (pair.equals(_selectedLine)) {
            width = _boss.getLineSelectedWidth();
        } else {
            width = _boss.getLineStandardWidth();
        }
        gc.setLineWidth(width);
        gc.setLineStyle(_boss.getLineStyle(pair._exprType));
        gc.setForeground(_lineColor);
    }

    protected void handleMiddleClick(MouseEvent e) {

        if (_elemPairs == null) {
            return;
        }

        // Where did the user click?
        // Does the location of any of the lines correspond?

        int square = 4;

        for (int y = e.y - square; y <= e.y + square; y++) {
            for (int x = e.x - square; x <= e.x + square; x++) {

                Iterator<LineData> it = _elemPairs.iterator();
                while (it.hasNext()) {
                    LineData pair = it.next();
                    if (pair._lineStart == null) {
                        continue;
                    }

                    if (y == (int) (pair._slope * x) + pair._lineStart.y) {
                        // A single click only selects and highlights. Click counts above 2 do
                        // nothing, but they still end the search.
                        if (e.count == 1) {
                            _selectedLine = pair;
                            redrawTree();
                        } else if (e.count == 2) {
                            // Double click, open editor if possible
                            // The selection will be done when the
                            // selectNode call
                            // actually notifies the editor page, but this is
                            // too late. Clicking on a line should
                            // do the reverse selection, not the forward
                            // selection. As a special case we do the
                            // reverse selection
                            _treeOutput.selectNode(pair._output);

                            _treeInput.reveal(pair._input, false);

                            _selectedLine = pair;
                            updateVisibleItems();
                        }

                        // The first matching pixel and line wins.
                        return;
                    }
                }
            }
        }
    }

    protected void handleMiddleKey(KeyEvent e) {
        if (_selectedLine == null) {
            return;
        }

        // Only Delete acts, and only when a line is selected; doit false stops the key from being
        // handled further.
        if (e.keyCode == SWT.DEL) {
            _boss.deleteNode(_selectedLine._output);
            e.doit = false;
        }
    }

    /**
     * Removes only the shell activation listener; tree and panel listeners stay registered.
     */
    public void dispose() {
        if (_redrawListener != null) {
            _editor.getShell().removeListener(SWT.Activate, _redrawListener);
        }
    }

}
