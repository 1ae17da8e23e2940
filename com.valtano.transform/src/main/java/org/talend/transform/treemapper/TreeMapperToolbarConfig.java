package org.talend.transform.treemapper;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.widgets.Listener;

/**
 * The header of each tree (input label and toolbar) and the toolbar above the mapping lines.
 */
public interface TreeMapperToolbarConfig
{
    void init(TreeMapper treeMapper);

    boolean hasInputLabel(TreeMapper.Side side);

    String getInputLabel(Object input, TreeMapper.Side side);

    /** Listener for mouse-down on the input label, or null. */
    Listener getInputLabelListener(TreeMapper.Side side);

    boolean hasToolbar(TreeMapper.Side side);

    void fillToolbar(ToolBarManager toolbarManager, TreeMapper.Side side);

    boolean hasMappingToolbar();

    void fillMappingToolbar(ToolBarManager toolbarManager);

    void dispose();
}
