package org.talend.transform.treemapper;

import org.eclipse.jface.action.IMenuManager;

/**
 * The context menu of each tree, filled anew each time it is shown.
 */
public interface TreeMapperPopupMenuConfig
{
    void init(TreeMapper treeMapper);

    boolean hasPopupMenu(TreeMapper.Side side);

    void fillPopupMenu(TreeMapper.Side side, IMenuManager menuManager);

    void dispose();
}
