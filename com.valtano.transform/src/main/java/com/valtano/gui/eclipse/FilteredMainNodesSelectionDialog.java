package com.valtano.gui.eclipse;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.FilteredResourcesSelectionDialog;

/**
 * The "open resource" dialog (search by name pattern) limited to the resources a viewer filter
 * accepts, e.g. the main nodes of one repository folder.
 */
public class FilteredMainNodesSelectionDialog extends FilteredResourcesSelectionDialog
{
    protected ViewerFilter _filter;

    public FilteredMainNodesSelectionDialog(Shell shell, boolean multi, IContainer container,
            int typesMask, ViewerFilter filter)
    {
        super(shell, multi, container, typesMask);
        _filter = filter;
        setInitialPattern("**"); //$NON-NLS-1$
    }

    @Override
    protected ItemsFilter createFilter()
    {
        return new ResourceFilter() {
            @Override
            public boolean matchItem(Object item)
            {
                return super.matchItem(item) && (_filter == null
                        || _filter.select(null, ((IResource)item).getParent(), item));
            }
        };
    }
}
