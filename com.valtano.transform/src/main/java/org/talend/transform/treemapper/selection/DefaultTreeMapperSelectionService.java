package org.talend.transform.treemapper.selection;

import org.eclipse.jface.viewers.TreeViewer;
import org.talend.transform.treemapper.TreeMapper;

/**
 * Highlights the lines of the selected elements: the mapper redraws its lines whenever the
 * selection of either tree changes, and draws a line as selected when one of its ends is selected.
 */
public class DefaultTreeMapperSelectionService
{
    private TreeMapper _treeMapper;

    public void init(TreeMapper treeMapper)
    {
        _treeMapper = treeMapper;
        for (TreeMapper.Side side : TreeMapper.Side.values())
            treeMapper.getTreeViewer(side).addSelectionChangedListener(e -> treeMapper.redrawMapping());
    }

    public boolean isSelected(Object leftElement, Object rightElement)
    {
        return isSelected(_treeMapper.getTreeViewer(TreeMapper.Side.LEFT), leftElement)
                || isSelected(_treeMapper.getTreeViewer(TreeMapper.Side.RIGHT), rightElement);
    }

    private static boolean isSelected(TreeViewer viewer, Object element)
    {
        return viewer.getStructuredSelection().toList().contains(element);
    }
}
