/*
 * Builds a composite ruler with a line-number column coloured like the system's widgets, or
 * returns no ruler at all. DocViewer reads it once when it creates its control.
 */
package org.talend.transform.doc.viewer;

import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * A ruler with line numbers (when shown) in the system's widget colours.
 */
public class DefaultVerticalRulerConfigurer implements VerticalRulerConfigurer
{
    protected final boolean _show;

    public DefaultVerticalRulerConfigurer(boolean show)
    {
        _show = show;
    }

    public IVerticalRuler createVerticalRuler()
    {
        // Returning null makes DocViewer create its SourceViewer without a ruler.
        if (!_show)
            return null;
        CompositeRuler ruler = new CompositeRuler();
        LineNumberRulerColumn column = new LineNumberRulerColumn();
        applyForegroundColor(column);
        applyBackgroundColor(column);
        // Index 0 places the line numbers first in the ruler.
        ruler.addDecorator(0, column);
        return ruler;
    }

    /**
     * This hook and applyBackgroundColor let a subclass change the column's colours without
     * rebuilding the ruler.
     */
    protected void applyForegroundColor(LineNumberRulerColumn lineNumberRulerColumn)
    {
        lineNumberRulerColumn.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
    }

    protected void applyBackgroundColor(LineNumberRulerColumn lineNumberRulerColumn)
    {
        lineNumberRulerColumn.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
    }
}
