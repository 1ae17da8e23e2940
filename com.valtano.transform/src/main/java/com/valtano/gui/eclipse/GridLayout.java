/*
 * Lays out a composite's children in a grid by handing each size and layout pass to a new SWT
 * GridLayout built from this object's public fields. For the length of a pass, every child whose
 * layout data is a GridData of this package carries an SWT copy from toSwt instead. Afterwards the
 * original object is put back, so forms keep editing their own GridData between passes. The SWT
 * layout's protected computeSize and layout are reached by reflection through Method handles
 * shared by all instances.
 */
package com.valtano.gui.eclipse;

import java.lang.reflect.Method;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * A grid layout that reads {@link GridData} (and SWT's own GridData). The work is done by an SWT
 * <code>GridLayout</code>: during each pass the children get SWT layout data made from their
 * current {@link GridData}, which is put back afterwards.
 */
public class GridLayout extends Layout
{
    public int     numColumns = 1;
    public boolean makeColumnsEqualWidth;
    public int     marginWidth = 5;
    public int     marginHeight = 5;
    public int     marginLeft, marginTop, marginRight, marginBottom;
    public int     horizontalSpacing = 5;
    public int     verticalSpacing = 5;

    /**
     * Looked up once under the class lock; _layout is assigned after _computeSize, so the null
     * check on it guards both.
     */
    private static Method _computeSize;
    private static Method _layout;

    public GridLayout()
    {
    }

    public GridLayout(int numColumns, boolean makeColumnsEqualWidth)
    {
        this.numColumns = numColumns;
        this.makeColumnsEqualWidth = makeColumnsEqualWidth;
    }

    /**
     * Built fresh for each pass, so changes to the public fields apply on the next computeSize or
     * layout call.
     */
    private org.eclipse.swt.layout.GridLayout createDelegate()
    {
        org.eclipse.swt.layout.GridLayout l = new org.eclipse.swt.layout.GridLayout(numColumns,
                makeColumnsEqualWidth);
        l.marginWidth = marginWidth;
        l.marginHeight = marginHeight;
        l.marginLeft = marginLeft;
        l.marginTop = marginTop;
        l.marginRight = marginRight;
        l.marginBottom = marginBottom;
        l.horizontalSpacing = horizontalSpacing;
        l.verticalSpacing = verticalSpacing;
        return l;
    }

    /**
     * Runs the delegate's protected method with SWT layout data on the children.
     */
    private Object runDelegate(Composite composite, boolean layout, Object... args)
    {
        Control[] children = composite.getChildren();
        // Indexed like children; the finally block restores only entries that were this package's
        // GridData, leaving SWT data and null as they were.
        Object[] saved = new Object[children.length];
        try {
            for (int i = 0; i < children.length; i++) {
                saved[i] = children[i].getLayoutData();
                if (saved[i] instanceof GridData)
                    children[i].setLayoutData(((GridData)saved[i]).toSwt());
            }
            synchronized (GridLayout.class) {
                if (_layout == null) {
                    Class<?> c = org.eclipse.swt.layout.GridLayout.class;
                    _computeSize = c.getDeclaredMethod("computeSize", Composite.class, int.class,
                            int.class, boolean.class);
                    _layout = c.getDeclaredMethod("layout", Composite.class, boolean.class);
                    _computeSize.setAccessible(true);
                    _layout.setAccessible(true);
                }
            }
            // args must fit the chosen method: (composite, wHint, hHint, flushCache) for
            // computeSize, (composite, flushCache) for layout.
            return (layout ? _layout : _computeSize).invoke(createDelegate(), args);
        }
        catch (ReflectiveOperationException e) {
            // Layout's overridden methods declare no checked exceptions, so reflection failures
            // are rethrown unchecked.
            throw new IllegalStateException(e);
        }
        finally {
            for (int i = 0; i < children.length; i++) {
                // A child disposed during the pass is skipped, since setting data on a disposed
                // widget throws.
                if (saved[i] instanceof GridData && !children[i].isDisposed())
                    children[i].setLayoutData(saved[i]);
            }
        }
    }

    @Override
    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache)
    {
        return (Point)runDelegate(composite, false, composite, wHint, hHint, flushCache);
    }

    @Override
    protected void layout(Composite composite, boolean flushCache)
    {
        runDelegate(composite, true, composite, flushCache);
    }
}
