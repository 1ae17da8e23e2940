/*
 * Gives each tree's header only a label showing the mapper input's toString, or an empty text for
 * no input, with no mouse-down listener; neither the trees nor the mapping column get a toolbar,
 * and init and dispose do nothing.
 */
package org.talend.transform.treemapper;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.widgets.Listener;

/**
 * Headers that only name the mapper's input; no toolbars.
 */
public class DefaultTreeMapperToolbarConfig implements TreeMapperToolbarConfig
{
    @Override
    public void init(TreeMapper treeMapper)
    {
    }

    @Override
    public boolean hasInputLabel(TreeMapper.Side side)
    {
        return true;
    }

    @Override
    public String getInputLabel(Object input, TreeMapper.Side side)
    {
        return input == null ? "" : input.toString(); //$NON-NLS-1$
    }

    @Override
    public Listener getInputLabelListener(TreeMapper.Side side)
    {
        // TreeMapper adds a mouse-down listener to the label only when this is not null, so
        // returning null leaves the label passive.
        return null;
    }

    @Override
    public boolean hasToolbar(TreeMapper.Side side)
    {
        return false;
    }

    @Override
    public void fillToolbar(ToolBarManager toolbarManager, TreeMapper.Side side)
    {
    }

    @Override
    public boolean hasMappingToolbar()
    {
        return false;
    }

    @Override
    public void fillMappingToolbar(ToolBarManager toolbarManager)
    {
    }

    @Override
    public void dispose()
    {
    }
}
