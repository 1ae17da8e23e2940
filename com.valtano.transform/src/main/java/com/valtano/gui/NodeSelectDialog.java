package com.valtano.gui;

import com.valtano.base.BaseNode;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

/**
 * A dialog choosing one node in the tree under a root node.
 */
public class NodeSelectDialog extends ElementTreeSelectionDialog
{
    /** Option: the root itself is shown (and may be chosen); otherwise its children are the top. */
    public static final int SHOW_ROOT = 64;

    /**
     * @param options {@link #SHOW_ROOT}, or 0 (32 alike) to show the root's children at the top
     */
    public NodeSelectDialog(BaseNode root, String title, int options)
    {
        super(shellFor(root), new LabelAndContentProviderImpl(),
                new LabelAndContentProviderImpl());
        setTitle(title);
        setAllowMultiple(false);
        setHelpAvailable(false);
        setInput((options & SHOW_ROOT) != 0 ? new Object[] { root } : root);
    }

    protected static Shell shellFor(BaseNode root)
    {
        if (root != null && root.getEditor() instanceof GuiAppEditor
                && ((GuiAppEditor)root.getEditor()).getShell() != null)
            return ((GuiAppEditor)root.getEditor()).getShell();
        return Display.getDefault().getActiveShell();
    }
}
