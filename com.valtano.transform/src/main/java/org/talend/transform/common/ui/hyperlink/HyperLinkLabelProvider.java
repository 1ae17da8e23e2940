package org.talend.transform.common.ui.hyperlink;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;

/**
 * Shows the cells of a column as links (the text of another label provider in the link colour);
 * a click on such a cell is passed to a link handler with the row's element.
 */
public class HyperLinkLabelProvider extends CellLabelProvider
{
    /** Opens what a link of element stands for. */
    public interface LinkHandler
    {
        void openLink(ColumnViewer viewer, Object element);
    }

    protected final CellLabelProvider _delegate;
    protected final LinkHandler       _handler;
    /** The index of the column shown (learnt from the cells updated). */
    protected int                     _columnIndex = -1;
    protected Listener                _clickListener;

    public HyperLinkLabelProvider(CellLabelProvider delegate, LinkHandler handler)
    {
        _delegate = delegate;
        _handler = handler;
    }

    public void update(ViewerCell cell)
    {
        _delegate.update(cell);
        _columnIndex = cell.getColumnIndex();
        cell.setForeground(getHyperlinkForegroundColor());
    }

    protected Color getHyperlinkForegroundColor()
    {
        return Display.getDefault().getSystemColor(SWT.COLOR_LINK_FOREGROUND);
    }

    protected void initialize(ColumnViewer viewer, ViewerColumn column)
    {
        super.initialize(viewer, column);
        _clickListener = e -> {
            ViewerCell cell = viewer.getCell(new Point(e.x, e.y));
            if (cell != null && cell.getColumnIndex() == _columnIndex && e.button == 1)
                _handler.openLink(viewer, cell.getElement());
        };
        viewer.getControl().addListener(SWT.MouseUp, _clickListener);
    }

    public void dispose(ColumnViewer viewer, ViewerColumn column)
    {
        if (_clickListener != null && !viewer.getControl().isDisposed())
            viewer.getControl().removeListener(SWT.MouseUp, _clickListener);
        _delegate.dispose();
        super.dispose(viewer, column);
    }
}
