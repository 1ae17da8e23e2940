package com.valtano.gui.eclipse.compare;

import java.util.ResourceBundle;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareUI;
import org.eclipse.compare.CompareViewerPane;
import org.eclipse.compare.internal.ICompareUIConstants;
import org.eclipse.compare.structuremergeviewer.ICompareInput;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * The base of a compare viewer of three sides, after Eclipse's ContentMergeViewer: an ancestor pane
 * on top (three-way input, unless the configuration hides it), left and right panes with a center
 * column between them, and a bottom pane ({@link #fBottom}, set by the subclass) across the width.
 * Each side gets the label of the compare configuration. The input is an {@link ICompareInput}
 * whose sides are handed to {@link #updateContent}. The split between left and right (and between
 * ancestor and sides) follows a {@link Resizer}.
 */
public abstract class ContentMergeViewer extends ContentViewer
{
    static final int                     HORIZONTAL = 1;

    private final int                    _style;
    private final ResourceBundle         _bundle;
    private final CompareConfiguration   _cc;
    private final IPropertyChangeListener _ccListener = e -> handlePropertyChangeEvent(e);
    private Composite                    _composite;
    private CLabel                       _ancestorLabel, _leftLabel, _rightLabel;
    private Control                      _center;
    private double                       _hSplit    = 0.5, _vSplit = 0.3;

    /** The pane below the sides, made by the subclass in createControls (may stay null). */
    protected Control                    fBottom;

    protected ContentMergeViewer(int style, ResourceBundle bundle, CompareConfiguration cc)
    {
        _style = style;
        _bundle = bundle;
        _cc = cc;
        // the sides are read from the ICompareInput itself (inputChanged)
        setContentProvider(new IContentProvider() {});
        cc.addPropertyChangeListener(_ccListener);
    }

    public abstract String getTitle();

    protected abstract void createControls(Composite composite);

    protected abstract void createToolItems(ToolBarManager tbm);

    protected abstract Control createCenterControl(Composite parent);

    protected abstract int getCenterWidth();

    /** Places the ancestor pane; a width of 0 hides it. */
    protected abstract void handleResizeAncestor(int x, int y, int width, int height);

    protected abstract void handleResizeLeftRight(int x, int y, int width1, int centerWidth, int width2, int height);

    protected abstract void updateContent(Object ancestor, Object left, Object right);

    protected ResourceBundle getResourceBundle()
    {
        return _bundle;
    }

    protected CompareConfiguration getCompareConfiguration()
    {
        return _cc;
    }

    protected Control getCenterControl()
    {
        return _center;
    }

    public Control getControl()
    {
        return _composite;
    }

    protected final Control buildControl(Composite parent)
    {
        _composite = new Composite(parent, _style | SWT.LEFT_TO_RIGHT);
        _composite.setData(CompareUI.COMPARE_VIEWER_TITLE, getTitle());
        hookControl(_composite);
        _composite.setLayout(new ViewerLayout());
        _ancestorLabel = new CLabel(_composite, SWT.SHADOW_OUT);
        _leftLabel = new CLabel(_composite, SWT.SHADOW_OUT);
        _rightLabel = new CLabel(_composite, SWT.SHADOW_OUT);
        _center = createCenterControl(_composite);
        createControls(_composite);
        ToolBarManager tbm = CompareViewerPane.getToolBarManager(parent);
        if (tbm != null) {
            tbm.removeAll();
            tbm.add(new Separator("modes"));
            tbm.add(new Separator("merge"));
            tbm.add(new Separator("navigation"));
            createToolItems(tbm);
            tbm.update(true);
        }
        return _composite;
    }

    /** The ancestor pane shows with a three-way input unless the configuration hides it or ignores the ancestor. */
    protected boolean isAncestorShown()
    {
        return getInput() instanceof ICompareInput && ((ICompareInput)getInput()).getAncestor() != null
            && !Boolean.FALSE.equals(_cc.getProperty(ICompareUIConstants.PROP_ANCESTOR_VISIBLE))
            && !Boolean.TRUE.equals(_cc.getProperty(ICompareUIConstants.PROP_IGNORE_ANCESTOR));
    }

    protected void handlePropertyChangeEvent(PropertyChangeEvent event)
    {
        String p = event.getProperty();
        if (ICompareUIConstants.PROP_IGNORE_ANCESTOR.equals(p))
            refresh();
        else if (ICompareUIConstants.PROP_ANCESTOR_VISIBLE.equals(p) && _composite != null && !_composite.isDisposed())
            _composite.layout(true);
    }

    protected void inputChanged(Object input, Object oldInput)
    {
        refresh();
    }

    public void refresh()
    {
        if (_composite == null || _composite.isDisposed() || !(getInput() instanceof ICompareInput))
            return;
        ICompareInput in = (ICompareInput)getInput();
        _ancestorLabel.setText(_cc.getAncestorLabel(in));
        _ancestorLabel.setImage(_cc.getAncestorImage(in));
        _leftLabel.setText(_cc.getLeftLabel(in));
        _leftLabel.setImage(_cc.getLeftImage(in));
        _rightLabel.setText(_cc.getRightLabel(in));
        _rightLabel.setImage(_cc.getRightImage(in));
        boolean ignore = Boolean.TRUE.equals(_cc.getProperty(ICompareUIConstants.PROP_IGNORE_ANCESTOR));
        updateContent(ignore ? null : in.getAncestor(), in.getLeft(), in.getRight());
        _composite.layout(true);
    }

    public ISelection getSelection()
    {
        return StructuredSelection.EMPTY;
    }

    public void setSelection(ISelection selection, boolean reveal)
    {
        // the panes keep their own selections
    }

    protected void handleDispose(DisposeEvent event)
    {
        _cc.removePropertyChangeListener(_ccListener);
        super.handleDispose(event);
    }

    /** Lays out ancestor, labels, left, center, right and bottom panes. */
    class ViewerLayout extends Layout
    {
        protected Point computeSize(Composite c, int wHint, int hHint, boolean flush)
        {
            return new Point(100, 100);
        }

        protected void layout(Composite c, boolean flush)
        {
            Rectangle r = c.getClientArea();
            int labelH = _leftLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
            int bottomH = fBottom == null ? 0 : r.height / 4; // the pane scrolls; its content changes with the selection
            int y = r.y, h = r.height - bottomH;
            boolean anc = isAncestorShown();
            int ancH = anc ? (int)((h - 2 * labelH) * _vSplit) : 0;
            _ancestorLabel.setBounds(r.x, y, anc ? r.width : 0, anc ? labelH : 0);
            y += anc ? labelH : 0;
            handleResizeAncestor(r.x, y, anc ? r.width : 0, ancH);
            y += ancH;
            int cw = getCenterWidth(), lw = (int)((r.width - cw) * _hSplit), rw = r.width - cw - lw;
            _leftLabel.setBounds(r.x, y, lw + cw, labelH);
            _rightLabel.setBounds(r.x + lw + cw, y, rw, labelH);
            y += labelH;
            handleResizeLeftRight(r.x, y, lw, cw, rw, Math.max(0, r.y + h - y));
            // the line handler adds the trees' own y to the rows, so the center column starts at the top
            Rectangle cb = _center.getBounds();
            _center.setBounds(cb.x, r.y, cb.width, cb.y + cb.height - r.y);
            if (fBottom != null)
                fBottom.setBounds(r.x, r.y + h, r.width, bottomH);
        }
    }

    /** Drags the split between left and right (HORIZONTAL) or between ancestor and sides. */
    public class Resizer extends MouseAdapter implements MouseMoveListener
    {
        private final Control _control;
        private final int     _direction;
        private boolean       _down;

        public Resizer(Control c, int direction)
        {
            _control = c;
            _direction = direction;
            c.setCursor(c.getDisplay().getSystemCursor(direction == HORIZONTAL ? SWT.CURSOR_SIZEWE : SWT.CURSOR_SIZENS));
            c.addMouseListener(this);
            c.addMouseMoveListener(this);
        }

        public void mouseDown(MouseEvent e)
        {
            _down = true;
        }

        public void mouseUp(MouseEvent e)
        {
            _down = false;
        }

        public void mouseMove(MouseEvent e)
        {
            if (!_down)
                return;
            Rectangle r = _composite.getClientArea();
            Point p = _composite.toControl(_control.toDisplay(e.x, e.y));
            if (_direction == HORIZONTAL)
                _hSplit = Math.max(0.1, Math.min(0.9, (p.x - r.x - getCenterWidth() / 2.0) / Math.max(1, r.width - getCenterWidth())));
            else {
                int labelH = _leftLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
                int h = r.height - (fBottom == null ? 0 : r.height / 4);
                _vSplit = Math.max(0.1, Math.min(0.9, (p.y - r.y - labelH) / (double)Math.max(1, h - 2 * labelH)));
            }
            _composite.layout(true);
        }
    }
}
