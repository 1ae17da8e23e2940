package com.valtano.gui.eclipse.compare;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A canvas that subclasses draw in {@link #doPaint(GC)} (in place of Eclipse's former
 * org.eclipse.compare.internal.BufferedCanvas; SWT double-buffers it).
 */
public abstract class BufferedCanvas extends Canvas
{
    public BufferedCanvas(Composite parent, int style)
    {
        super(parent, style | SWT.DOUBLE_BUFFERED | SWT.NO_BACKGROUND);
        addPaintListener(e -> doPaint(e.gc));
    }

    public abstract void doPaint(GC gc);
}
