package com.valtano.gui.eclipse;

/**
 * Layout data for {@link GridLayout}, with the fields and style bits of SWT's (final)
 * <code>GridData</code>, so that a form can change it after the control is laid out.
 */
public class GridData
{
    public int     verticalAlignment         = org.eclipse.swt.layout.GridData.CENTER;
    public int     horizontalAlignment       = org.eclipse.swt.layout.GridData.BEGINNING;
    public int     widthHint                 = org.eclipse.swt.SWT.DEFAULT;
    public int     heightHint                = org.eclipse.swt.SWT.DEFAULT;
    public int     horizontalIndent;
    public int     verticalIndent;
    public int     horizontalSpan            = 1;
    public int     verticalSpan              = 1;
    public boolean grabExcessHorizontalSpace;
    public boolean grabExcessVerticalSpace;
    public int     minimumWidth;
    public int     minimumHeight;
    public boolean exclude;

    public GridData()
    {
    }

    /**
     * @param style the SWT <code>GridData</code> style bits (FILL_BOTH = 1808 ...)
     */
    public GridData(int style)
    {
        copyFrom(new org.eclipse.swt.layout.GridData(style));
    }

    public GridData(int horizontalAlignment, int verticalAlignment, boolean grabHorizontal,
            boolean grabVertical)
    {
        this.horizontalAlignment = horizontalAlignment;
        this.verticalAlignment = verticalAlignment;
        grabExcessHorizontalSpace = grabHorizontal;
        grabExcessVerticalSpace = grabVertical;
    }

    private void copyFrom(org.eclipse.swt.layout.GridData d)
    {
        verticalAlignment = d.verticalAlignment;
        horizontalAlignment = d.horizontalAlignment;
        horizontalSpan = d.horizontalSpan;
        grabExcessHorizontalSpace = d.grabExcessHorizontalSpace;
        grabExcessVerticalSpace = d.grabExcessVerticalSpace;
    }

    /**
     * The SWT layout data with the current values of this one.
     */
    org.eclipse.swt.layout.GridData toSwt()
    {
        org.eclipse.swt.layout.GridData d = new org.eclipse.swt.layout.GridData(
                horizontalAlignment, verticalAlignment, grabExcessHorizontalSpace,
                grabExcessVerticalSpace, horizontalSpan, verticalSpan);
        d.widthHint = widthHint;
        d.heightHint = heightHint;
        d.horizontalIndent = horizontalIndent;
        d.verticalIndent = verticalIndent;
        d.minimumWidth = minimumWidth;
        d.minimumHeight = minimumHeight;
        d.exclude = exclude;
        return d;
    }
}
