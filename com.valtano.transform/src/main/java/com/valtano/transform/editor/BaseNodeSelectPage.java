/*
 * Shows a wizard page with a tree of BaseNode objects under a given root and records the item the
 * user selects or activates. Each selection event stores the item's node in _selectedNode and asks
 * the wizard container to refresh its buttons. Completion is decided by isPageComplete, which is
 * true only once a node has been chosen. Until then getSelectedNode returns null.
 */
package com.valtano.transform.editor;

import com.valtano.base.BaseNode;
import com.valtano.gui.LabelAndContentProviderImpl;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class BaseNodeSelectPage extends WizardPage
{
    protected Editor   _editor;

    protected BaseNode _root;
    protected BaseNode _selectedNode;

    public BaseNodeSelectPage(Editor editor,
                              String title,
                              final BaseNode root)
    {
        super("BaseNodeSelect"); //$NON-NLS-1$
        _editor = editor;
        _root = root;
        // This flag has little effect, because isPageComplete is overridden to depend only on
        // _selectedNode.
        setPageComplete(true);

        setTitle(title);
    }

    public void createControl(Composite parent)
    {
        // Create composite
        Composite composite = new Composite(parent, SWT.NONE);

        composite.setLayout(new GridLayout());

        // Create tree viewer
        TreeViewer treeViewer = new TreeViewer(new Tree(composite, SWT.NONE));
        treeViewer.getTree().setLayoutData(new GridData(
                                                        GridData.FILL,
                                                        GridData.FILL,
                                                        true, true));

        // Set the providers
        LabelAndContentProviderImpl labelProvider = new LabelAndContentProviderImpl(
                                                                                    null);
        treeViewer.setContentProvider(labelProvider);
        // A second provider instance serves as the label provider, while the one from the lines
        // above stays the content provider.
        labelProvider = new LabelAndContentProviderImpl(null);
        treeViewer.setLabelProvider(labelProvider);

        Tree tree = treeViewer.getTree();
        tree.addSelectionListener(new SelectionAdapter()
        {
            // Default selection (double-click or Enter) is handled exactly like a plain selection.
            public void widgetDefaultSelected(SelectionEvent e)
            {
                selected(e);
            }

            public void widgetSelected(SelectionEvent e)
            {
                selected(e);
            }
        });

        // Add stuff
        treeViewer.setInput(_root);

        // Refresh
        treeViewer.refresh();

        // Display it
        setControl(composite);

    }

    protected void selected(SelectionEvent e)
    {
        TreeItem item = (TreeItem) e.item;

        // When the event carries no item, the earlier selection is kept and the buttons are not
        // refreshed.
        if (item != null) {
            _selectedNode = (BaseNode) item.getData();
            // Update the enabling/disabling of controls
            getContainer().updateButtons();
        }
    }

    public boolean isPageComplete()
    {
        if (_selectedNode != null) {
            return true;
        }
        return false;
    }

    public BaseNode getSelectedNode()
    {
        return _selectedNode;
    }
}
