/*
 * Adds an Expand All and a Collapse All action to the context menu of both trees of the mapper
 * given to init. Each action acts on the tree of the side the menu was filled for. It then asks
 * the mapper to redraw its lines, because the rows those lines join move when branches open or
 * close.
 */
package org.talend.transform.treemapper;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;

/**
 * Expand All and Collapse All in the menu of each tree.
 */
public class DefaultTreeMapperPopupMenuConfig implements TreeMapperPopupMenuConfig
{
    /**
     * Set by init, which TreeMapper.createControl calls before any header or menu is built, so the
     * actions can reach it when run.
     */
    private TreeMapper _treeMapper;

    @Override
    public void init(TreeMapper treeMapper)
    {
        _treeMapper = treeMapper;
    }

    @Override
    public boolean hasPopupMenu(TreeMapper.Side side)
    {
        return true;
    }

    @Override
    public void fillPopupMenu(final TreeMapper.Side side, IMenuManager menuManager)
    {
        menuManager.add(new Action("Expand All") { //$NON-NLS-1$
            @Override
            public void run()
            {
                _treeMapper.getTreeViewer(side).expandAll();
                _treeMapper.redrawMapping();
            }
        });
        menuManager.add(new Action("Collapse All") { //$NON-NLS-1$
            @Override
            public void run()
            {
                _treeMapper.getTreeViewer(side).collapseAll();
                _treeMapper.redrawMapping();
            }
        });
    }

    @Override
    public void dispose()
    {
    }
}
