package com.valtano.gui.eclipse;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A wizard dialog whose page area scrolls when the pages are larger than the screen. Nested
 * wizards, page listeners and the finish order are those of JFace's WizardDialog: Finish calls
 * <code>performFinish</code> of the current (innermost) wizard first, then of the outer ones.
 */
public class ScrollingWizardDialog extends WizardDialog
{
    protected ScrolledComposite _scrolled;
    protected Control           _area;

    public ScrollingWizardDialog(Shell parentShell, IWizard newWizard)
    {
        super(parentShell, newWizard);
        setShellStyle(getShellStyle() | SWT.RESIZE);
        addPageChangedListener(event -> updateScrolledSize());
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        _scrolled = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
        _scrolled.setLayoutData(new GridData(GridData.FILL_BOTH));
        _scrolled.setExpandHorizontal(true);
        _scrolled.setExpandVertical(true);
        _area = super.createDialogArea(_scrolled);
        _scrolled.setContent(_area);
        updateScrolledSize();
        return _scrolled;
    }

    /**
     * Recomputes the size below which the page area shows scroll bars.
     */
    protected void updateScrolledSize()
    {
        if (_scrolled != null && !_scrolled.isDisposed())
            _scrolled.setMinSize(_area.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }

    @Override
    public void updateSize()
    {
        super.updateSize();
        updateScrolledSize();
    }

    /**
     * The preferred size, kept within the screen: the page area scrolls instead.
     */
    @Override
    protected Point getInitialSize()
    {
        Point size = super.getInitialSize();
        Rectangle screen = getShell().getDisplay().getClientArea();
        return new Point(Math.min(size.x, screen.width), Math.min(size.y, screen.height));
    }
}
