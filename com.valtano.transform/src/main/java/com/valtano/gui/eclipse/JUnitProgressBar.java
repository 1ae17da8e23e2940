/*
 * Draws a bordered bar that grows by one tick per step call toward the maximum set with
 * setMaximum. It paints green until a step reports failures, then red until reset. The filled
 * width in pixels is kept in _colorBarWidth and recomputed from _currentTick on each resize. Each
 * step repaints only the strip between the old and new widths, or the whole bar from x 1 when it
 * first turns red.
 */
package com.valtano.gui.eclipse;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A progress bar in the manner of the JUnit view: it fills in green while every step passed, and
 * turns red for good once a step reports failures.
 */
public class JUnitProgressBar extends Canvas
{
    private static final int DEFAULT_HEIGHT = 18;

    private int              _currentTick;
    private int              _maxTickCount;
    private int              _colorBarWidth;
    private boolean          _error;
    private final Color      _okColor;
    private final Color      _failureColor;

    public JUnitProgressBar(Composite parent)
    {
        super(parent, SWT.NONE);
        _okColor = new Color(getDisplay(), 95, 191, 95);
        _failureColor = new Color(getDisplay(), 159, 63, 63);
        addListener(SWT.Resize, e -> {
            _colorBarWidth = scale(_currentTick);
            redraw();
        });
        addPaintListener(e -> paint(e.gc));
        addDisposeListener(e -> {
            _okColor.dispose();
            _failureColor.dispose();
        });
    }

    public void setMaximum(int max)
    {
        _maxTickCount = max;
    }

    public void reset()
    {
        _error = false;
        _currentTick = 0;
        _colorBarWidth = 0;
        redraw();
    }

    /**
     * One more step done.
     * 
     * @param failures the number of failures so far; more than 0 turns the bar red
     */
    public void step(int failures)
    {
        _currentTick++;
        // x is the old right edge, so only the new strip is redrawn; on the first failure it
        // becomes 1 so the filled part repaints red.
        int x = _colorBarWidth;
        _colorBarWidth = scale(_currentTick);
        if (!_error && failures > 0) {
            _error = true;
            x = 1;
        }
        // The last tick fills the whole interior, hiding rounding loss from scale; paint clips the
        // width to width - 2.
        if (_currentTick == _maxTickCount)
            _colorBarWidth = getClientArea().width - 1;
        redraw(x, 1, _colorBarWidth - x + 1, getClientArea().height - 2, false);
    }

    /**
     * Maps ticks to interior pixels: with a client width of 102 and 10 ticks, tick 3 gives 3 * 100
     * / 10 = 30. With no maximum or no width yet, the tick count is returned unscaled.
     */
    private int scale(int value)
    {
        if (_maxTickCount > 0) {
            Rectangle r = getClientArea();
            if (r.width != 0)
                return Math.max(0, value * (r.width - 2) / _maxTickCount);
        }
        return value;
    }

    private void paint(GC gc)
    {
        Rectangle r = getClientArea();
        gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
        gc.drawRectangle(0, 0, r.width - 1, r.height - 1);
        gc.setBackground(_error ? _failureColor : _okColor);
        gc.fillRectangle(1, 1, Math.min(_colorBarWidth, r.width - 2), r.height - 2);
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed)
    {
        checkWidget();
        Point size = new Point(wHint == SWT.DEFAULT ? 160 : wHint,
                hHint == SWT.DEFAULT ? DEFAULT_HEIGHT : hHint);
        return size;
    }
}
