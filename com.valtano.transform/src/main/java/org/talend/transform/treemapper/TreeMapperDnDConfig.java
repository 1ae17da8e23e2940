package org.talend.transform.treemapper;

import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;

/**
 * Drag and drop of the two trees; a drop normally creates a mapping in the model.
 */
public interface TreeMapperDnDConfig
{
    void init(TreeMapper treeMapper);

    boolean isDragSource(TreeMapper.Side side);

    DragSourceListener getDragListener(TreeMapper.Side side);

    int getDragOperations(TreeMapper.Side side);

    Transfer[] getDragTransfers(TreeMapper.Side side);

    boolean isDropTarget(TreeMapper.Side side);

    DropTargetListener getDropListener(TreeMapper.Side side);

    int getDropOperations(TreeMapper.Side side);

    Transfer[] getDropTransfers(TreeMapper.Side side);

    void dispose();
}
