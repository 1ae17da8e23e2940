/*
 * Builds a resizable dialog that shows an optional message above content inside a
 * ScrolledComposite. createDialogArea adds the label and the scrolled area, lets
 * createDialogAreaSubclass fill the content, and then sizes the scrolling from the filled content.
 * By default the content is a read-only text listing the status tree. The editor constructor
 * passes no message, no status and mask 0, so a subclass is expected to supply the content.
 */
package com.valtano.gui;

import com.valtano.base.AppEditor;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A dialog, made as JFace's ErrorDialog (title, message, status, display mask), whose content
 * scrolls when it is larger than the dialog. Subclasses fill the content in
 * {@link #createDialogAreaSubclass(Composite)}; by default it lists the status's messages of the
 * severities in the display mask.
 */
public class ScrollableErrorDialog extends Dialog
{
    protected String  _title;
    protected String  _message;
    protected IStatus _status;
    protected int     _displayMask;

    public ScrollableErrorDialog(Shell shell, String title, String message, IStatus status,
            int displayMask)
    {
        super(shell);
        _title = title;
        _message = message;
        _status = status;
        _displayMask = displayMask;
    }

    public ScrollableErrorDialog(AppEditor editor, String title)
    {
        // The editor must be a GuiAppEditor, or the cast throws.
        this(((GuiAppEditor)editor).getShell(), title, null, null, 0);
    }

    @Override
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        if (_title != null)
            shell.setText(_title);
    }

    @Override
    protected boolean isResizable()
    {
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite area = (Composite)super.createDialogArea(parent);
        if (_message != null)
            new Label(area, SWT.WRAP).setText(_message);
        ScrolledComposite scrolled = new ScrolledComposite(area, SWT.H_SCROLL | SWT.V_SCROLL);
        scrolled.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        scrolled.setExpandHorizontal(true);
        scrolled.setExpandVertical(true);
        Composite content = new Composite(scrolled, SWT.NONE);
        content.setLayout(new GridLayout());
        createDialogAreaSubclass(content);
        scrolled.setContent(content);
        // The minimum size is computed only after the subclass has filled the content. Scroll bars
        // then appear once the dialog is smaller than that size.
        scrolled.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        return area;
    }

    /** Fills the scrolled content. */
    protected void createDialogAreaSubclass(Composite parent)
    {
        StringBuilder sb = new StringBuilder();
        appendStatus(sb, _status, 0);
        Text text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
        text.setText(sb.toString());
        text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    protected void appendStatus(StringBuilder sb, IStatus status, int depth)
    {
        if (status == null)
            return;
        // matches() is true when the status severity shares a bit with the mask, so mask 0 matches
        // nothing, but a top-level multi-status still prints its message. Each level indents by
        // two spaces, so a grandchild starts with four. Children are visited even when their
        // parent is not printed.
        if (status.matches(_displayMask) || status.isMultiStatus() && depth == 0)
            sb.append("  ".repeat(depth)).append(status.getMessage()).append('\n'); //$NON-NLS-1$
        for (IStatus child : status.getChildren())
            appendStatus(sb, child, depth + 1);
    }
}
